package com.greedygame.android.engagement_window.web;

/**
 * Callbacks the page triggers through JsBridge for navigation, actions and closing.
 */
interface BridgeCallback {
	void onNextFrame();

	void onAction(String action);

	void onClose();

	void onPreviousFrame();
}
