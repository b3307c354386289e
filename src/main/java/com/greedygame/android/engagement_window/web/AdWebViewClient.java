/*
 * A web view client that logs page load failures and decides which navigations stay inside the
 * frame. A link leaves the frame through ShareIntentHelper when it carries external=1 or does not
 * start with http. It also leaves when no base URL was given, or when its host differs from the
 * base URL's host. Returning true tells the WebView not to load that link itself. Any other link
 * is loaded into the same view.
 */
package com.greedygame.android.engagement_window.web;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.greedygame.android.logging.Logger;
import com.greedygame.android.tracking.ShareIntentHelper;

class AdWebViewClient extends WebViewClient {
	/**
	 * The base URL of the frame; only its host is compared against each link.
	 */
	private String url;
	private Logger logger = Logger.getInstance();

	AdWebViewClient(String url) {
		this.url = url;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		this.logger.error("[4.13.4] Error loading html deprecated error "
				+ description + "  " + errorCode + " " + description + " "
				+ failingUrl);
	}

	@Override
	public void onReceivedError(WebView view, WebResourceRequest request,
			WebResourceError error) {
		this.logger.info("[4.13.1] Received html error ");
		// The error description and code are read only on Marshmallow and newer, where these
		// accessors exist.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			this.logger.error("[4.13.2] Error loading html error"
					+ error.getDescription() + "  " + error.getErrorCode()
					+ " " + request.getUrl());
		}
	}

	@Override
	public void onReceivedHttpError(WebView view, WebResourceRequest request,
			WebResourceResponse errorResponse) {
		this.logger.info("[4.13.1] Received html error ");
		// Status and reason are logged only on Lollipop and newer, matching the level of this
		// callback.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			this.logger.error("[4.13.5]Error loading html http error"
					+ errorResponse.getStatusCode() + "  "
					+ errorResponse.getReasonPhrase() + " "
					+ request.getUrl());
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// It stays false on the in-frame path, where the load is started directly on the view.
		boolean handled = false;
		Uri uri = Uri.parse(url);
		String external = uri.getQueryParameter("external");
		// Links off the frame's own host open outside, so other pages never get the JS bridge
		if ((external != null && external.equals("1"))
				|| (!url.startsWith("http") && !url.startsWith("https"))
				|| this.url == null || !TextUtils.equals(uri.getHost(), Uri.parse(this.url).getHost())) {
			ShareIntentHelper.openLink(url);
			handled = true;
		} else {
			view.loadUrl(url);
			logger.error("[4.13.0] Loading External URL " + url);
		}
		return handled;
	}
}
