/*
 * Builds the argument text for the page's gg_init call. It gathers device, SDK, app, location,
 * network, screen and advertising values from RequestUtils, the game id from AgentContext and the
 * current unit from UnitManager. These go into EventParams, whose string form AdWebView places
 * between the parentheses of gg_init. Values are read fresh on each call, so they reflect the
 * state at first page load.
 */
package com.greedygame.android.engagement_window.web;

import com.greedygame.android.agent.AgentContext;
import com.greedygame.android.core2.UnitManager;
import com.greedygame.android.logging.Logger;
import com.greedygame.android.network.EventParams;
import com.greedygame.android.util.RequestUtils;

class ParamsBuilder {
	String buildParams() {
		final EventParams params = new EventParams();
		params.put("email", RequestUtils.getParamValue("email"));
		params.put("deviceid", RequestUtils.getParamValue("deviceid"));
		params.put("sdkv", RequestUtils.getParamValue("sdkv"));
		params.put("uuid", RequestUtils.getParamValue("uuid"));
		params.put("sdkn", RequestUtils.getParamValue("sdkn"));
		params.put("appv", RequestUtils.getParamValue("appv"));
		params.put("debug", RequestUtils.getParamValue("debug"));
		params.put("game_engine", RequestUtils.getParamValue("game_engine"));
		params.put("ai5", RequestUtils.getParamValue("ai5"));
		params.put("ll", RequestUtils.getParamValue("ll"));
		params.put("lla", RequestUtils.getParamValue("lla"));
		params.put("ipv4", RequestUtils.getParamValue("ipv4"));
		params.put("screen", RequestUtils.getParamValue("screen"));
		params.put("game_id", AgentContext.getInstance().getGameId());
		params.put("advid", RequestUtils.getParamValue("advid"));
		// theme_id is the unit UnitManager holds as current, not the unit id stored in the web
		// view.
		params.put("theme_id", UnitManager.getInstance().getCurrentUnit());
		Logger.getInstance().info("[4.2.0] JSAgent initialised");
		return params.toString();
	}
}
