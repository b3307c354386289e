/*
 * Posts one event, named by an EventType, to the events endpoint with the time, current unit,
 * activity and optional unit id, payload and extra key-value pairs.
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

import java.util.HashMap;

public class EventRequest extends BaseRequest {

	private Endpoints.EventType event;
	private String unitId;
	private EventParams extras;
	private String payload;

	public EventRequest(Endpoints.EventType event) {
		this.event = event;
	}

	@Override
	public String getUrl() {
		// The URL is built afresh on every call and, with no setter, cannot be overridden.
		return Endpoints.Endpoint.EVENTS.buildUrl();
	}

	@Override
	public void onError(VolleyError error) {
		Logger.getInstance().error(
				"[9.4.2] Error response for EventRequest " + error.toString());
	}

	@Override
	public void populateParams(EventParams params) {
		params.put("ts", String.valueOf(getCreatedAt()));
		params.put("theme_id", UnitManager.getInstance().getCurrentUnit());
		params.put("event", event.toString());
		// Unit id and payload go in only when non-empty.
		if (!TextUtils.isEmpty(unitId))
			params.put("unit_id", unitId);
		if (!StringUtils.isNullOrEmpty(payload))
			params.put("payload", payload);
		params.put("activity", AgentContext.getInstance().getActivityName());

		// Extras are put after the fixed keys, so an extra that reuses one of those names reaches
		// params after the fixed value.
		if (extras != null) {
			HashMap<String, String> items = extras.getMap();

			for (String k : items.keySet()) {
				params.put(k, items.get(k));
			}
		}

	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	public void setExtras(EventParams extras) {
		this.extras = extras;
	}

	@Override
	public int getMethod() {
		return Method.POST;
	}

	@Override
	public void onSuccess(String response) {
		Logger.getInstance().info("[9.4.1] DeathStarModel sync successful");
	}

	@Override
	public String getRequestType() {
		return event.toString();
	}

	@Override
	public int getNetworkType() {
		// 1 once UnitManager reports a unit ready, otherwise 0.
		return UnitManager.getInstance().isReady() ? 1:0;
	}
}
