package com.greedygame.android.requests;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.greedygame.android.network.EventParams;
import com.greedygame.android.network.ParameterMap;

import java.util.Map;

import org.json.JSONObject;

/**
 * Volley JSON request with a settable priority and a holder for common params.
 */
public class NetworkRequest extends JsonObjectRequest {

	private Priority priority = Priority.NORMAL;
	private EventParams params;
	private ParameterMap extras;

	public NetworkRequest(int method, String url, JSONObject request,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, request, listener, errorListener);
		// 30 s timeout and zero retries, so each failure reaches the error listener right away,
		// and BaseRequest decides whether to re-queue.
		this.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.2F));

		// Caching is off so repeated sends always go to the network.
		setShouldCache(false);

		extras = new ParameterMap();
	}

	/**
	 * Keeps the listeners, which Volley clears when a request finishes, because BaseRequest queues
	 * the same request again to retry it.
	 */
	@Override
	protected void onFinish() {
	}

	public void setPriority(Priority priority) {
		this.priority = priority;
	}

	public void setParams(EventParams params) {
		this.params = params;
	}

	@Override
	public Priority getPriority() {
		return priority;
	}

	public EventParams getEventParams() {
		return params;
	}

	public ParameterMap getExtras() {
		return extras;
	}

	/**
	 * The common params go out as HTTP headers.
	 */
	@Override
	public Map<String, String> getHeaders() {
		return extras.getMap();
	}
}
