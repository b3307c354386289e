/*
 * Notified by AdWebView each time a page finishes loading.
 */
package com.greedygame.android.engagement_window.web;

interface PageLoadListener {
	void onPageLoaded();
}
