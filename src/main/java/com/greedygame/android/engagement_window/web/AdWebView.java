/*
 * A WebView that hosts an ad page and exposes JsBridge to its scripts as GGAndroid. The
 * constructor installs the chrome client, the settings, a web view client and the bridge. The
 * first time a page finishes, the client calls gg_init with the ParamsBuilder string, records
 * GG_ADINIT and marks the state LOADED. After that, each page finish notifies the listener.
 * onTouchEvent counts a quick tap as a click and reports it once, until setClicked(false) rearms
 * it.
 */
package com.greedygame.android.engagement_window.web;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.greedygame.android.agent.AgentContext;
import com.greedygame.android.core.Endpoints;
import com.greedygame.android.logging.Logger;
import com.greedygame.android.tracking.EventRecorder;

import java.util.Calendar;

@SuppressLint({"NewApi", "SetJavaScriptEnabled", "ViewConstructor"})
public final class AdWebView extends WebView
{
	private final ParamsBuilder params;
	private final JsBridge bridge;
	private final Logger logger = Logger.getInstance();
	private PageLoadListener listener;
	private LoadState state;
	private String baseUrl;
	private long touchDownTime;
	private boolean clicked;
	private String unitId;

	enum LoadState {
		NOT_STARTED, LOADING, LOADED
	}

	@SuppressLint("AddJavascriptInterface")
	AdWebView(String unitId, String url) {
		super(AgentContext.getContext());
		this.baseUrl = url;
		this.state = LoadState.NOT_STARTED;
		this.params = new ParamsBuilder();
		setWebChromeClient(new VideoChromeClient());
		initSettings();
		this.unitId = unitId;
		// The client is built from baseUrl, so it must be created after baseUrl is assigned above;
		// it reads unitId and state only when a page finishes.
		initWebViewClient();
		this.bridge = new JsBridge();
		bridge.setUnitId(unitId);
		// Page scripts reach the bridge methods through the global name GGAndroid.
		this.addJavascriptInterface(bridge, "GGAndroid");
	}

	private void initWebViewClient() {
		setWebViewClient(new AdWebViewClient(baseUrl) {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				logger.debug("[4.1.0] AdHead page loaded from " + url);
				if (state != LoadState.LOADED) { // Only run once
					view.loadUrl("javascript:gg_init(" + params.buildParams() + ")");
					EventRecorder.getInstance().reportFloatAdEvent(
							Endpoints.EventType.GG_ADINIT, unitId);
					state = LoadState.LOADED;
					logger.info("[4.1.1] WebView gginit and jsHook triggered with  url : "+ url);
				}
				// This runs after every finished load, later navigations included, so listeners
				// must guard against repeats themselves.
				if (listener != null)
					listener.onPageLoaded();
			}
		});
	}

	@SuppressLint("AddJavascriptInterface")
	private void initSettings() {
		requestFocus(View.FOCUS_DOWN);
		setBackgroundColor(Color.TRANSPARENT);
		WebSettings settings = getSettings();
		if (settings != null) {
			settings.setAppCacheEnabled(true);
			settings.setJavaScriptEnabled(true);
			settings.setAllowFileAccess(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				ApplicationInfo appInfo = getContext().getApplicationInfo();
				// Remote inspection of page content is turned on only when the host app is built
				// debuggable.
				if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						WebView.setWebContentsDebuggingEnabled(true);
					}
				}
			}
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
				// This lets ad media start playing without a user tap.
				settings.setMediaPlaybackRequiresUserGesture(false);
			}
		}
		// Hardware layers on KitKat and newer, software rendering on older releases.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	LoadState getState() {
		return state;
	}

	void setState(LoadState state) {
		this.state = state;
	}

	void setListener(PageLoadListener listener) {
		this.listener = listener;
	}

	void setBridgeCallback(BridgeCallback bridgeCallback) {
		bridge.setCallback(bridgeCallback);
	}

	void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	void setClicked(boolean clicked) {
		this.clicked = clicked;
	}

	@Override
	public void loadUrl(String url) {
		super.loadUrl(url);
		logger.debug("[4.1.2] Loading URI " + url);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownTime = Calendar.getInstance().getTimeInMillis();
			break;
		case MotionEvent.ACTION_UP:
			// A press counts as a click only if it is released within 200 ms: a press at 1000 ms
			// released at 1150 ms counts, while one released at 1250 ms does not.
			if ((Calendar.getInstance().getTimeInMillis() - touchDownTime) < 200) {
				if (!clicked) {
					EventRecorder.getInstance().reportFloatAdEvent(
							Endpoints.EventType.GG_ADCLICK, unitId);
					this.logger.debug("[4.1.3] WebView ggadclick in unitid : "
							+ this.unitId);
					clicked = true;
				}
			}
			break;
		}
		// Each touch still goes to the WebView, so the page receives taps whether or not a click
		// was recorded.
		return super.onTouchEvent(event);
	}
}
