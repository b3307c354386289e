/*
 * Sends a batch of stored event log entries to the sync endpoint as one POST and reports the
 * outcome to a SyncCallback. On success every entry id in the batch is marked synced and the
 * callback gets the creation time of the last entry; once BaseRequest runs out of retries the
 * callback gets onEmpty instead.
 */
package com.greedygame.android.requests;

import com.android.volley.Request.Method;
import com.android.volley.Request.Priority;
import com.android.volley.VolleyError;
import com.greedygame.android.core.Endpoints;
import com.greedygame.android.network.EventParams;
import com.greedygame.android.query.EventDatabase;
import com.greedygame.android.query.SyncCallback;
import com.greedygame.android.query.event.EventLogEntry;
import com.greedygame.android.core2.UnitManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeathStarRequest extends BaseRequest {

	private String url;
	private List<Integer> ids = new ArrayList<>();
	private List<EventLogEntry> items = new ArrayList<>();
	private SyncCallback listener;
	private long lastTimestamp;

	/**
	 * Null entries are dropped; lastTimestamp is the last entry's time in list order, not the
	 * largest, and stays 0 for an empty list.
	 */
	public DeathStarRequest(List<EventLogEntry> items) {
		for (EventLogEntry item : items) {
			if (item != null) {
				this.items.add(item);
				ids.add(item.getId());
			}
		}
		url = Endpoints.Endpoint.DEATHSTAR.buildUrl();

		if (this.items.size() > 0)
			lastTimestamp = this.items.get(this.items.size()-1).getCreatedAt();
	}

	public String getUrl() {
		return url;
	}

	@Override
	public void onError(VolleyError error) {
		if (listener != null)
			listener.onEmpty();
	}

	public void populateParams(EventParams params) {

		JSONArray batch = new JSONArray();
		for (EventLogEntry item : this.items) {
			try {
				JSONObject json = item.toJson();

				// batchsize counts every non-null entry, including any skipped below: with 3
				// entries and one failing, 2 are sent, each with batchsize 3.
				json.put("batchsize", ids.size());
				batch.put(json);
			} catch (JSONException e) {
				// An entry whose extras are not a JSON object is left out; the others are still sent.
				e.printStackTrace();
			}
		}
		params.put("deathstar", batch.toString());
	}

	public void setSyncCallback(SyncCallback listener) {
		this.listener = listener;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public int getMethod() {
		return Method.POST;
	}

	@Override
	public void onSuccess(String response) {
		EventDatabase.getInstance().markEventsSynced(ids, System.currentTimeMillis());
		if (listener != null)
			listener.onSynced(lastTimestamp);
	}

	@Override
	public boolean isTrackable() {
		// The batch is not stored as an event of its own, so its trackingId stays 0.
		return false;
	}

	@Override
	public Priority getPriority() {
		return Priority.LOW;
	}

	@Override
	public String getRequestType() {
		return Endpoints.EventType.DEATHSTAR.toString();
	}

	@Override
	public int getNetworkType() {
		return UnitManager.getInstance().isReady() ? 1:0;
	}
}
