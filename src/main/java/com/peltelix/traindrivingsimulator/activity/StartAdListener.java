/*
 * Ad event listener for the Start activity: it keeps the Context cast to Start, and every callback
 * it overrides has an empty body, so ad events, load failures included, trigger no action here.
 */
package com.peltelix.traindrivingsimulator.activity;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public class StartAdListener extends AdListener {

	Start activity;

	/**
	 * The context must be a Start instance, or this cast throws ClassCastException.
	 */
	public StartAdListener(Context context) {
		this.activity = (Start) context;
	}

	@Override
	public void onAdOpened() {
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		switch (errorCode) {
		default:
			return;
		}
	}

	@Override
	public void onAdLoaded() {
	}

	@Override
	public void onAdClosed() {
	}

	@Override
	public void onAdLeftApplication() {
	}

}
