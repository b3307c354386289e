/*
 * Listens for ad-agent callbacks. When an ad becomes available, it decodes the agent's native-unit
 * image files, hands them to the renderer, and then raises a static flag. The other callbacks only
 * print to standard output.
 */
package com.peltelix.traindrivingsimulator.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.greedygame.android.agent.AgentListener;

import java.util.ArrayList;

class AdAvailabilityListener implements AgentListener {

	/**
	 * Only onAvailable sets this flag, and nothing in this class clears it, so onUnavailable
	 * leaves it true.
	 */
	public static boolean adAvailable = false;

	/**
	 * Returns null when Start.agent is null. Otherwise it returns a three-slot array indexed like
	 * Start.unitIds. A slot stays null when the agent gives no path or the file does not decode.
	 */
	public static Bitmap[] loadAdBitmaps() {
		Bitmap[] bitmaps = null;
		if (Start.agent == null)
			return null;
		bitmaps = new Bitmap[3];
		if (bitmaps != null) {
			for (int i = 0; i < bitmaps.length; i++) {
				String path = Start.agent.getNativeUnitPathById(Start.unitIds[i]);
				if (path != null) {
					bitmaps[i] = BitmapFactory.decodeFile(path);
				}
			}
		}

		return bitmaps;
	}

	@Override
	public void onAvailable() {
		System.out.println(" onAvailable  ");
		// The textures are applied (or kept until the scene has loaded) before adAvailable is set.
		TrackRenderer.startActivity.renderer.applyTextures(loadAdBitmaps());
		adAvailable = true;
	}

	@Override
	public void onUnavailable() {
		System.out.println(" onUnavailable  ");
		System.out.println(" onUnavailable ");
	}

	@Override
	public void onProgress(int percent) {
		System.out.println("GreedyGame Sample Downloaded = " + percent + "%");
	}

	@Override
	public void onPermissionsUnavailable(ArrayList<String> arrayList) {
		System.out.println("onPermissionsUnavailable");
	}
}
