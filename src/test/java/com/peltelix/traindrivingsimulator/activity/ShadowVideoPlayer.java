/*
 * Replaces VideoView's playback calls so that a video plays through Robolectric's media player.
 * Each setVideoPath drops the old player and builds a new one. It prepares the player at once if
 * the view has a window, otherwise on its first attach. A start that comes before preparation is
 * recorded and carried out when preparation ends. Position and duration calls return fixed
 * defaults until then. The app's listeners are kept on the shadow and called from the player's
 * own.
 */
package com.peltelix.traindrivingsimulator.activity;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.IOException;

/**
 * Host part: a VideoView plays through Robolectric's media player (ShadowMediaPlayer, which takes
 * each file's duration from the host), as a device's VideoView plays through its MediaPlayer.
 * Robolectric's own VideoView shadow plays nothing. As on a device, a video is prepared only once
 * its view is attached to a window (has a surface).
 */
@Implements(VideoView.class)
public class ShadowVideoPlayer extends ShadowSurfaceView {
    @RealObject
    private VideoView view;
    /**
     * null before setVideoPath and after stopPlayback. prepared refers only to the current player.
     */
    private MediaPlayer player;
    /**
     * startWhenPrepared records a start that came before preparation. pause and stopPlayback clear
     * it.
     */
    private boolean prepared, startWhenPrepared;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;

    @Implementation
    protected void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Implementation
    protected void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    @Implementation
    protected void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    @Implementation
    protected void setVideoPath(String path) {
        stopPlayback();
        player = new MediaPlayer();
        // The app's listener runs before a deferred start, so its onPrepared sees the player not
        // yet started.
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (preparedListener != null) preparedListener.onPrepared(mp);
            if (startWhenPrepared) mp.start();
        });
        player.setOnCompletionListener(mp -> {
            if (completionListener != null) completionListener.onCompletion(mp);
        });
        // Reports the error as unhandled (false) when no listener is set.
        player.setOnErrorListener((mp, what, extra) -> errorListener != null && errorListener.onError(mp, what, extra));
        try {
            player.setDataSource(path);
        } catch (IOException | RuntimeException e) {
            // On a bad path the player stays set but is never prepared, so every query keeps
            // returning its unprepared default.
            if (errorListener != null) errorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
        final MediaPlayer toPrepare = player;
        if (view.isAttachedToWindow()) {
            toPrepare.prepareAsync();
        } else {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Removes itself so the preparation is tried on the first attach only.
                    v.removeOnAttachStateChangeListener(this);
                    // Skips the preparation if setVideoPath or stopPlayback has replaced or
                    // cleared the player since.
                    if (toPrepare == player) toPrepare.prepareAsync();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    @Implementation
    protected void start() {
        if (prepared) player.start();
        else startWhenPrepared = true;
    }

    @Implementation
    protected void pause() {
        startWhenPrepared = false;
        if (prepared) player.pause();
    }

    @Implementation
    protected boolean isPlaying() {
        // Stays false before preparation even after start, since that start is only pending.
        return prepared && player.isPlaying();
    }

    @Implementation
    protected int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    @Implementation
    protected int getDuration() {
        // -1 stands for an unknown duration until the player is prepared, while getCurrentPosition
        // reports 0.
        return prepared ? player.getDuration() : -1;
    }

    @Implementation
    protected void seekTo(int msec) {
        // A seek before preparation is dropped, not deferred.
        if (prepared) player.seekTo(msec);
    }

    @Implementation
    protected void stopPlayback() {
        if (player != null) player.release();
        player = null;
        prepared = startWhenPrepared = false;
    }
}
