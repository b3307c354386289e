/*
 * Sends a request to any given URL, GET unless changed, and only logs the result.
 */
package com.greedygame.android.requests;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.greedygame.android.core.Endpoints;
import com.greedygame.android.logging.Logger;
import com.greedygame.android.core2.UnitManager;

public class RedirectRequest extends BaseRequest {

	/**
	 * setMethod() must run before send(), which reads the method once to choose between query
	 * string and body.
	 */
	private int method = Method.GET;
	private String url;
	private Logger logger;

	public RedirectRequest(String url) {
		this.url = url;
		logger = Logger.getInstance();
	}

	@Override
	public String getUrl() {
		return url;
	}

	public void setMethod(int method) {
		this.method = method;
	}

	@Override
	public void onError(VolleyError error) {
		logger.logError("[9.9.1] WebUrlRequest error", error);
	}

	@Override
	public int getMethod() {
		return method;
	}

	@Override
	public void onSuccess(String response) {
		logger.info("[9.9.0] WebUrlRequest success");

	}

	@Override
	public String getRequestType() {
		return Endpoints.EventType.REDIRECT.toString();
	}

	/**
	 * 1 once UnitManager reports a unit ready, otherwise 0.
	 */
	@Override
	public int getNetworkType() {
		return UnitManager.getInstance().isReady() ? 1:0;
	}
}
