/*
 * Methods exposed to page JavaScript under the name GGAndroid; only those marked
 * @JavascriptInterface can be called from the page. The WebView runs them on its own background
 * thread, not the UI thread. Navigation, action and close calls are passed to the BridgeCallback,
 * so one must be set before the page uses them. Stored values are kept in PrefsStore under keys
 * prefixed with "toffee", which keeps page data apart from other preferences. Reporting methods
 * send EngagementRequests, and redirect also opens the URL.
 */
package com.greedygame.android.engagement_window.web;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.android.volley.Request;
import com.greedygame.android.adhead.GGAdHeadActivity;
import com.greedygame.android.agent.AgentContext;
import com.greedygame.android.core.DeviceInfo;
import com.greedygame.android.core.Endpoints;
import com.greedygame.android.core2.UnitManager;
import com.greedygame.android.logging.Logger;
import com.greedygame.android.requests.EngagementRequest;
import com.greedygame.android.requests.RedirectRequest;
import com.greedygame.android.tracking.PrefsStore;
import com.greedygame.android.tracking.ShareIntentHelper;
import com.greedygame.android.util.RequestUtils;
import com.greedygame.android.util.StringUtils;

import java.util.Map;

class JsBridge {
	private Logger logger = Logger.getInstance();
	/**
	 * Set by the owner view through setCallback, and set back to null when the web view is
	 * detached.
	 */
	private BridgeCallback callback;
	private String unitId;

	void setCallback(BridgeCallback callback) {
		this.callback = callback;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	@JavascriptInterface
	public void actionPerformed(String action) {
		logger.debug("[4.3.15] Javascript ActionPerformed " + action);
		callback.onAction(action);
	}

	@JavascriptInterface
	public void addKeyValue(String key, String value) {
		logger.debug("[4.3.10] Html asks to add key : " + key);
		// A page key of "score" is stored as "toffeescore", so getKeyValue, remove and removeAll
		// all apply the same prefix.
		String tKey = "toffee" + key;
		PrefsStore.getInstance().saveString(tKey, value);
	}

	@JavascriptInterface
	public void apiRequestGet(String url) {
		logger.debug("[4.3.11] Web redirect request url GET " + url);
		RedirectRequest redirectRequest = new RedirectRequest(url);
		redirectRequest.setMethod(Request.Method.GET);
		redirectRequest.send();
	}

	@JavascriptInterface
	public void apiRequestPost(String url) {
		logger.debug("[4.3.11] Web redirect request url POST " + url);
		RedirectRequest redirectRequest = new RedirectRequest(url);
		redirectRequest.setMethod(Request.Method.POST);
		redirectRequest.send();
	}

	@JavascriptInterface
	public void close() {
		logger.debug("[4.3.16] Close window");
		callback.onClose();
	}

	@JavascriptInterface
	public int getDeviceHeight() {
		return GGAdHeadActivity.getWindowHeight();
	}

	@JavascriptInterface
	public int getDeviceWidth() {
		return GGAdHeadActivity.getWindowWidth();
	}

	@JavascriptInterface
	public String getKeyValue(String key) {
		logger.debug("[4.3.7] Html asks for key " + key);
		String tKey = "toffee" + key;
		// A key that was never stored comes back as an empty string.
		return PrefsStore.getInstance().getString(tKey, "");
	}

	@JavascriptInterface
	public String getParamValue(String keyParam) {
		logger.debug("[4.3.2] Html asks for key: " + keyParam);
		// This reads the same values that ParamsBuilder passes to gg_init.
		return RequestUtils.getParamValue(keyParam);
	}

	@JavascriptInterface
	public String getRandomId() {
		return UnitManager.getInstance().getExtraInfo();
	}

	@JavascriptInterface
	public String getUnitId() {
		logger.debug("[4.3.0] Html asks for unitID: " + unitId);
		return unitId;
	}

	@JavascriptInterface
	public boolean isSDKSupported() {
		logger.debug("[4.3.4] HTML asks isSDKSupported true");
		// This always answers true.
		return true;
	}

	@JavascriptInterface
	public void nextFrame() {
		logger.debug("[4.3.12] Web JSI next frame requested");
		this.callback.onNextFrame();
	}

	@JavascriptInterface
	public void previousFrame() {
		logger.debug("[4.3.13] Web JSI previous frame requested");
		this.callback.onPreviousFrame();
	}

	@JavascriptInterface
	public void redirect(String url) {
		// The click is reported before the link opens, whichever way it is opened.
		EngagementRequest request = new EngagementRequest(
				Endpoints.EventType.GG_ADCLICK);
		request.setUnitId(this.unitId);
		request.setUrl(url);
		request.send();
		Uri uri = Uri.parse(url);
		String external = uri.getQueryParameter("external");
		// Links marked external=1, or links that do not start with http, go to ShareIntentHelper;
		// any other link goes to a VIEW intent.
		if ((external != null && external.equals("1"))
				|| (!url.startsWith("http") && !url.startsWith("https"))) {
			ShareIntentHelper.openLink(url);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(url));
			// NEW_TASK is needed because the activity is started from the agent context rather
			// than from an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			AgentContext.getContext().startActivity(intent);
		}
	}

	@JavascriptInterface
	public String refreshLocation() {
		logger.debug("[4.3.14] HTML requests location refreshtrue");
		return DeviceInfo.getInstance().refreshLocation();
	}

	@JavascriptInterface
	public void remove(String key) {
		logger.debug("[4.3.8] Html asks to remove key : " + key);
		String tKey = "toffee" + key;
		PrefsStore.getInstance().removeValue(tKey);
	}

	@JavascriptInterface
	public void removeAll() {
		logger.debug("[4.3.9] Html asks to remove all keys that has prefix toffee");
		Map<String, ?> allEntries = PrefsStore.getInstance().getAll();
		for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
			// Only prefixed keys are removed, so preferences the page did not write stay in place.
			if (entry.getKey().startsWith("toffee")) {
				PrefsStore.getInstance().removeValue(entry.getKey());
			}
		}
	}

	@JavascriptInterface
	public void reportClick() {
		// This form sends the click with no unit id or URL; the form that takes data adds both.
		EngagementRequest request = new EngagementRequest(
				Endpoints.EventType.GG_ADCLICK);
		request.send();
		logger.debug("[4.3.1] ReportClick() triggered from HTML");
	}

	@JavascriptInterface
	public void reportClick(String data) {
		EngagementRequest request = new EngagementRequest(
				Endpoints.EventType.GG_ADCLICK.toString());
		request.setUnitId(unitId);
		request.setUrl(data);
		request.send();
		logger.debug("[4.3.3] ReportClick(hit) triggered from HTML " + data);
	}

	@JavascriptInterface
	public void reportEvent(String params) {
		// A null or empty payload sends nothing.
		if (!StringUtils.isNullOrEmpty(params)) {
			EngagementRequest request = new EngagementRequest(
					Endpoints.EventType.CUSTOM.toString());
			request.setUnitId(unitId);
			request.setPayload(params);
			request.send();
			logger.debug("[4.3.6] ReportEvent " + params);
		}
	}

	@JavascriptInterface
	public void showToast(String msg) {
		// Empty messages are dropped, so no blank toast appears.
		if (TextUtils.isEmpty(msg)) {
			return;
		} else {
			logger.debug("[4.3.5] Toasted message " + msg);
			Toast.makeText(AgentContext.getContext(), msg, Toast.LENGTH_SHORT).show();
		}
	}
}
