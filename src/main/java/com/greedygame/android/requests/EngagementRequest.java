/*
 * Posts one engagement event, named by a free string, to the events endpoint with the time the
 * request was built, the current unit and activity, and an optional payload and unit id.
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
import com.greedygame.android.util.StringUtils;

public class EngagementRequest extends BaseRequest {

	private Logger logger = Logger.getInstance();
	private String payload;

	private String event;
	private String url;
	private String unitId;

	public EngagementRequest(Endpoints.EventType event) {

		this(event.toString());
	}

	/**
	 * The URL is fixed here; setUrl() must be called before send() to change it.
	 */
	public EngagementRequest(String event) {
		this.event = event;
		url = Endpoints.Endpoint.EVENTS.buildUrl();
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public void onError(VolleyError error) {
		logger.error("[9.3.2] Engagement Request had an error " + error.toString());
	}

	@Override
	public void populateParams(EventParams params) {
		// ts is the construction time, so a request built early and sent later still reports when
		// it was made.
		params.put("ts", String.valueOf(getCreatedAt()));
		params.put("theme_id", UnitManager.getInstance().getCurrentUnit());
		// Payload and unit id are left out when null or empty.
		if (!StringUtils.isNullOrEmpty(payload))
			params.put("payload", payload);
		if (!TextUtils.isEmpty(unitId))
			params.put("unit_id", unitId);

		params.put("event", event);

		params.put("activity", AgentContext.getInstance().getActivityName());
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	@Override
	public int getMethod() {
		return Method.POST;
	}

	@Override
	public void onSuccess(String response) {
		logger.info("[9.3.1] Engagement Request successful");
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String getRequestType() {
		// The event string is also the request type, which decides what BaseRequest strips from
		// the stored body.
		return event;
	}

	@Override
	public int getNetworkType() {
		return UnitManager.getInstance().isReady() ? 1:0;
	}
}
