/*
 * Sends one tracker event as a GET whose query string holds the time, current unit, tracked event
 * name, activity and an optional time and unit id.
 */
package com.greedygame.android.requests;

import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.greedygame.android.agent.AgentContext;
import com.greedygame.android.core.Endpoints;
import com.greedygame.android.logging.Logger;
import com.greedygame.android.network.EventParams;
import com.greedygame.android.core2.UnitManager;

public class TrackerRequest extends BaseRequest {

	private String trackEvent;
	private String unitId;
	/**
	 * No default: until setUrl() is called getUrl() returns null and send() queues nothing.
	 */
	private String url;
	/**
	 * -1 means unset, and then the time param is left out.
	 */
	private int time = -1;

	public TrackerRequest(String trackEvent) {
		this.trackEvent = trackEvent;
	}


	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public void onError(VolleyError error) {
		Logger.getInstance().error(
				"[9.4.2] Error response for EventRequest " + error.toString());
	}

	@Override
	public void populateQueryParams(EventParams params) {
		// These go in the query string because getMethod() is GET, and for GET BaseRequest calls
		// only populateQueryParams.
		params.put("ts", String.valueOf(getCreatedAt()));
		params.put("theme_id", UnitManager.getInstance().getCurrentUnit());
		// event is always the tracker type; the caller's name goes in track_event.
		params.put("event", Endpoints.EventType.TRACKER.toString());
		params.put("track_event", trackEvent);
		if (time != -1)
			params.put("time", String.valueOf(time));
		if (!TextUtils.isEmpty(unitId))
			params.put("unit_id", unitId);

		params.put("activity", AgentContext.getInstance().getActivityName());
	}

	@Override
	public int getMethod() {
		return Method.GET;
	}

	@Override
	public void onSuccess(String response) {
		Logger.getInstance().info("[9.4.1] DeathStarModel sync successful");
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}


	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String getRequestType() {
		return Endpoints.EventType.TRACKER.toString();
	}

	@Override
	public int getNetworkType() {
		return UnitManager.getInstance().isReady() ? 1:0;
	}
}
