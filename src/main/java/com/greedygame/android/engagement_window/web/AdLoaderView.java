/*
 * Shows a shared AdWebView at full size, with a small indeterminate spinner centred over it until
 * the page is ready. The constructor takes the frame from WebFrameFactory, resets its click flag
 * and unit id, and installs PageListener before laying it out. A reused frame that has already
 * loaded is revealed at once in setUp; otherwise PageListener reveals it when the page reports it
 * has loaded. Either path calls the page's gg_open hook, and the loadState field keeps that to one
 * call per loader view.
 */
package com.greedygame.android.engagement_window.web;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.greedygame.android.agent.AgentContext;
import com.greedygame.android.engagement_window.model.EngagementConfig;
import com.greedygame.android.logging.Logger;
import com.greedygame.android.util.DisplayUtils;

@SuppressLint("ViewConstructor")
class AdLoaderView extends FrameLayout {
	private AdWebView webView;
	private ProgressBar progressBar;
	private AdWebView.LoadState loadState;
	private Logger logger = Logger.getInstance();

	AdLoaderView(EngagementConfig frames, String unitId) {
		super(AgentContext.getContext());
		webView = WebFrameFactory.getInstance().getOrCreateFrame(frames,
				unitId);
		webView.setClicked(false);
		webView.setUnitId(unitId);
		webView.setListener(new PageListener());
		this.logger.info("[0.0.3] Engagement Window reported ad open to server");
		setUp();
	}

	/**
	 * A cached web view can still belong to an earlier loader's layout, and adding a child that
	 * already has a parent throws, so it is detached first.
	 */
	private void attachView(View view) {
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		this.addView(view);
	}

	private void setUp() {
		layoutWebView();
		addProgressBar();
		// This covers a frame reused from the cache whose page already finished, since its finish
		// callback will not fire again for this view.
		if ((webView.getState() == AdWebView.LoadState.LOADED)
				&& (loadState != AdWebView.LoadState.LOADED)) {
			webView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			webView.loadUrl("javascript:gg_open()");
			loadState = AdWebView.LoadState.LOADED;
			logger.info("[0.0.2] Engagement Window gg_open JS hook called");
		}
	}

	private void layoutWebView() {
		webView.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		attachView(webView);
	}

	private void addProgressBar() {
		progressBar = new ProgressBar(getContext(), null,
				android.R.attr.progressBarStyleLarge);
		progressBar.setIndeterminate(true);
		// The spinner is a 20dp square, centred by gravity.
		FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
				(int) DisplayUtils.dpToPx(getContext(), 20),
				(int) DisplayUtils.dpToPx(getContext(), 20));
		progressParams.gravity = Gravity.CENTER;
		addView(progressBar, progressParams);
	}

	class PageListener implements PageLoadListener {
		@Override
		public void onPageLoaded() {
			if (webView != null) {
				// onPageLoaded fires on every page finish, so the loadState check stops repeat
				// navigations from calling gg_open again.
				if ((webView.getState() == AdWebView.LoadState.LOADED)
						&& (loadState != AdWebView.LoadState.LOADED)) {
					webView.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					webView.loadUrl("javascript:gg_open()");
					logger.info("[0.0.7] Engagement Window gg_open JS hook called. LoaderView has been hidden");
					webView.setState(AdWebView.LoadState.LOADED);
					loadState = AdWebView.LoadState.LOADED;
				}
			}
		}
	}

	/**
	 * The web view is cached and outlives this loader, so it is removed and its bridge callback
	 * cleared, and calls from the page stop reaching the old owner.
	 */
	void detachWebView() {
		removeView(webView);
		setBridgeCallback(null);
	}

	void setBridgeCallback(BridgeCallback callback) {
		webView.setBridgeCallback(callback);
	}

	AdWebView getWebView() {
		return webView;
	}
}
