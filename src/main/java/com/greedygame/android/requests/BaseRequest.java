/*
 * Builds, sends, retries and records one HTTP request for an event. send() asks the subclass for
 * its URL, method and params through the overridable hooks, wraps them in a NetworkRequest shared
 * with two inner listeners, stores trackable requests in the event database and queues the request
 * with Volley. The listeners share the retry count and tracking id: each error re-queues the same
 * request until getMaxRetries() is reached, then drops the stored event and calls onError, while a
 * success marks the event synced and calls onSuccess.
 */
package com.greedygame.android.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.greedygame.android.core.Endpoints;
import com.greedygame.android.logging.Logger;
import com.greedygame.android.network.EventParams;
import com.greedygame.android.network.ParameterMap;
import com.greedygame.android.network.VolleyManager;
import com.greedygame.android.query.EventData;
import com.greedygame.android.query.EventDatabase;
import com.greedygame.android.util.RequestUtils;
import com.greedygame.android.util.StringUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public abstract class BaseRequest implements EventData, Serializable {

	private NetworkRequest request;
	/**
	 * Row id from the event database; it stays 0 when the request is not trackable, yet the
	 * listeners still pass it to the database.
	 */
	private long trackingId = 0L;
	private Logger logger = Logger.getInstance();
	private RetryErrorListener errorListener = new RetryErrorListener();
	private SuccessListener successListener = new SuccessListener();
	/**
	 * Failed attempts so far, shared by every re-queue of the same request object.
	 */
	private int retryCount = 0;
	private boolean trackable = true;
	/**
	 * Set when the object is built, not when it is sent; subclasses send it as "ts".
	 */
	private long createdAt = System.currentTimeMillis();

	public abstract String getUrl();

	public void prepare(ParameterMap params) {

	}

	public void populateParams(EventParams params) {

	}

	public void populateQueryParams(EventParams params) {

	}

	public int getMethod() {
		return Request.Method.GET;
	}

	public abstract void onError(VolleyError error);

	public abstract void onSuccess(String response);

	public boolean isTrackable() {
		return trackable;
	}

	public Request.Priority getPriority() {
		return Request.Priority.NORMAL;
	}

	public int getMaxRetries() {
		return 10;
	}

	public void send() {
		String url = getUrl();
		// With no URL nothing is queued or stored, so neither onSuccess nor onError runs.
		if (StringUtils.isNullOrEmpty(url)) {
			logger.debug("[9.6.3] Network Request URL came out null or empty. Not running task. Do not expect callbacks");
		} else {
			int method = getMethod();
			JSONObject params = new JSONObject();
			EventParams eventParams = new EventParams();
			// GET requests carry their params in the query string, others in the JSON body
			if (method == Request.Method.GET) {
				populateQueryParams(eventParams);
				try {
					// If encoding fails the exception comes before the assignment, so the URL is
					// sent without a query string.
					url = url + "?"+eventParams.toQueryString();
				} catch (UnsupportedEncodingException e) {
					logger.logError("[9.6.1] Could not encode the URL", e);
				}
			} else {
				populateParams(eventParams);
				params = eventParams.toJson();
			}

			request = new NetworkRequest(method, url, params,
					successListener, errorListener);

			request.setParams(eventParams);

			// Common params go in before prepare() so a subclass can clear or change them there;
			// these extras are what NetworkRequest returns as headers.
			RequestUtils.addCommonParams(request.getExtras());

			prepare(request.getExtras());
			request.setPriority(getPriority());
			logger.debug("[9.6.2] URL : " + url);
			if (isTrackable())
				trackingId = EventDatabase.getInstance().insertEvent(this);
			VolleyManager.getInstance().add(request);
		}
	}

	@Override
	public String getRequestBody() {
		// Reads the params kept on the request, so send() must have run; the keys are removed from
		// that live params object itself.
		if (getRequestType().equals(Endpoints.EventType.DEATHSTAR.toString())) {
			request.getEventParams().remove("event");
		}
		if (getRequestType().equals(Endpoints.EventType.BEACON_SESSION.toString())) {
			request.getEventParams().remove("theme_id");
		}
		return request.getEventParams().toString();
	}
	@Override
	public long getCreatedAt() {
		return createdAt;
	}

	class RetryErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			NetworkResponse response = error.networkResponse;
			if (response != null)
				logger.debug("[8.2] URL Network Request had error. Current Retry count : "
						+ retryCount + (new String(response.data)));

			// With the default limit of 10, failures 1 to 9 re-queue and the 10th gives up, so
			// onError comes after 10 attempts in all.
			retryCount++;

			// Re-queue the request until the retry limit is reached
			if (retryCount < getMaxRetries()) {
				VolleyManager.getInstance().add(request);
				EventDatabase.getInstance().incrementTries(trackingId);
			} else {
				EventDatabase.getInstance().dequeueEvent(trackingId);
				onError(error);
			}

		}
	}

	class SuccessListener implements Response.Listener<JSONObject> {
		@Override
		public void onResponse(JSONObject response) {
			logger.debug("[8.2] Network Request completed successfully");
			EventDatabase.getInstance().markEventSynced(trackingId, System.currentTimeMillis());
			BaseRequest.this.onSuccess(response.toString());
		}
	}
}
