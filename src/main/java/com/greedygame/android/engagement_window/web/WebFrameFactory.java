/*
 * A single cache of AdWebViews, so that reopening an engagement reuses the page that is already
 * loaded. For ordinary configs the key is the URL with any fragment removed. BasicEngagementConfig
 * always maps to one shared frame that loads the error.html asset. A new frame starts loading at
 * once, gets full-size layout params and is stored before it is returned.
 */
package com.greedygame.android.engagement_window.web;

import android.widget.FrameLayout;

import com.greedygame.android.engagement_window.model.BasicEngagementConfig;
import com.greedygame.android.engagement_window.model.EngagementConfig;
import com.greedygame.android.logging.Logger;

import java.util.HashMap;

public class WebFrameFactory {
	private static WebFrameFactory instance;
	private HashMap<String, AdWebView> frameCache = new HashMap<>();
	private Logger logger = Logger.getInstance();

	private WebFrameFactory() {}

	public static WebFrameFactory getInstance() {
		if (instance == null) {
			instance = new WebFrameFactory();
		}
		return instance;
	}

	/**
	 * synchronized makes lookup and insert one step on this instance, so two callers cannot both
	 * build a frame for the same key.
	 */
	public synchronized AdWebView getOrCreateFrame(
			EngagementConfig frames, String unitId) {
		AdWebView webView = null;
		String url = frames.getUrl();
		if (!(frames instanceof BasicEngagementConfig)) {
			String cacheUrl = url;
			// An address ending in offer.html#frame2 is keyed as offer.html, so other fragments of
			// that page reuse the first view and keep whatever address it loaded first.
			if (cacheUrl.contains("#")) {
				cacheUrl = cacheUrl.substring(0, cacheUrl.indexOf("#"));
			}
			if (this.frameCache.containsKey(cacheUrl)) {
				this.logger.info("[4.0.0] Returning Already created WebFrame for url "
						+ cacheUrl);
				webView = this.frameCache.get(cacheUrl);
			} else {
				this.logger
						.info("[4.0.0] New WebFrame created for url "
								+ cacheUrl);
				webView = new AdWebView(unitId, url);
				// The full URL, fragment included, is what gets loaded.
				webView.loadUrl(url);
				webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				this.frameCache.put(cacheUrl, webView);
			}
		} else if (this.frameCache.containsKey("file:///android_asset/error.html")) {
			this.logger.info("[4.0.0] Returning already created ErrorWebFrame");
			webView = this.frameCache.get("file:///android_asset/error.html");
		} else {
			this.logger.error("[4.0.0] New WebFrame created for error window");
			// The config URL is still passed as the base URL, so AdWebViewClient compares link
			// hosts against it even though the error asset is what is shown.
			webView = new AdWebView(unitId, url);
			webView.loadUrl("file:///android_asset/error.html");
			webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			this.frameCache.put("file:///android_asset/error.html", webView);
		}
		return webView;
	}
}
