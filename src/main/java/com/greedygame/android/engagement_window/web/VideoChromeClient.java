/*
 * A chrome client for full-screen video. When the page hands over a FrameLayout whose focused
 * child is a VideoView, it takes the video out of the frame and sets itself as completion and
 * error listener. It then starts playback. Completion and errors are only logged.
 */
package com.greedygame.android.engagement_window.web;

import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.greedygame.android.logging.Logger;

public class VideoChromeClient extends WebChromeClient implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	@Override
	public void onCompletion(MediaPlayer mp) {
		Logger.getInstance().info("[4.5.0] Video completed");
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.getInstance().error("[4.5.1] Video error ");
		// Returning false means the player also calls the completion listener after an error.
		return false;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		super.onShowCustomView(view, callback);
		if (view instanceof FrameLayout) {
			FrameLayout frame = (FrameLayout) view;
			if (frame.getFocusedChild() instanceof VideoView) {
				VideoView video = (VideoView) frame.getFocusedChild();
				frame.removeView(video);
				video.setOnCompletionListener(this);
				video.setOnErrorListener(this);
				video.start();
			}
		}
	}
}
