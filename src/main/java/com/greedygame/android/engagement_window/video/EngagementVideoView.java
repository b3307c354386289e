/*
 * Wraps the platform VideoView and reports playback to registered VideoEventCallback listeners.
 * start, pause, stopPlayback and the MediaPlayer prepared, error, completion and seek callbacks
 * move a three-state PlayState and pass events to every listener. While playing, a poll on a
 * background HandlerThread runs every 100 ms and posts to the main thread a runnable that reports
 * percent progress and elapsed seconds. The completion, error and prepared listeners are installed
 * once in init through super, and the public setters for completion and error throw.
 */
package com.greedygame.android.engagement_window.video;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.VideoView;

import com.greedygame.android.agent.AgentContext;
import com.greedygame.android.logging.Logger;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
final class EngagementVideoView extends VideoView implements VideoListener {

    /**
     * Kept so replay can load the same source again.
     */
    private String videoPath;
    private PlayState state;
    private Logger logger;
    /**
     * Set by onPrepared and onCompletion; null before preparation, which setMuted checks.
     */
    private MediaPlayer mediaPlayer;
    private Runnable progressPoller;
    private Runnable progressUpdater;
    /**
     * Runs on timerThread and carries the poll chain.
     */
    private Handler timerHandler;
    /**
     * Main-looper handler that receives each progress update from the poll.
     */
    private Handler mainHandler;
    private boolean looping;
    private HandlerThread timerThread;
    private boolean muted = false;
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new SeekCompleteListener();
    /**
     * addListener refuses duplicates, so each callback fires once per event.
     */
    private final List<VideoEventCallback> listeners = new ArrayList<>(1);

    EngagementVideoView() {
        super(AgentContext.getContext());
        init();
    }

    private void init() {
        state = PlayState.STOPPED;
        logger = Logger.getInstance();
        // The super setters are called because this class's own overrides throw.
        super.setOnCompletionListener(new CompletionListener());
        super.setOnErrorListener(new ErrorListener());
        super.setOnPreparedListener(new PreparedListener());
    }

    /**
     * The first call, and the first after a stop, starts the timer thread and its Handler; every
     * call cancels any pending poll and posts a fresh one 50 ms out, so only one poll chain runs.
     */
    private void schedulePoll() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        if (progressPoller != null) {
            timerHandler.removeCallbacks(progressPoller);
        } else {
            progressPoller = new ProgressPoller();
        }

        if (timerThread == null) {
            timerThread = new HandlerThread("VideoPoll");
            timerThread.start();
            timerHandler = new Handler(timerThread.getLooper());
        }
        // The first poll comes 50 ms after scheduling, then ProgressPoller repeats every 100 ms.
        timerHandler.postDelayed(progressPoller, 50);
    }

    /**
     * Runs on the timer thread and moves the update to the main thread, where listener callbacks
     * and isPlaying are called.
     */
    private void postProgressUpdate() {
        if (progressUpdater == null) {
            progressUpdater = new ProgressUpdater();
        }
        mainHandler.post(progressUpdater);
    }

    @Override
    public synchronized void addListener(final VideoEventCallback listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * The flag is stored first so onPrepared can reapply it when called before preparation.
     */
    void setMuted(boolean muted) {
        this.muted = muted;
        if (muted) {
            logger.info("[4.8.1] Video muted");
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(0.0f, 0.0f);
            }
            for (VideoEventCallback listener : listeners) {
                listener.onMuted();
            }
        } else {
            logger.info("[4.8.1] Video unmuted");
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(1.0f, 1.0f);
            }
            for (VideoEventCallback listener : listeners) {
                listener.onUnmuted();
            }
        }
    }

    @Override
    public boolean getLooping() {
        return looping;
    }

    @Override
    public void play() {
        start();
    }

    @Override
    public synchronized void removeListener(final VideoEventCallback listener) {
        // removeAll drops every element equal to the listener.
        List<VideoEventCallback> list = new ArrayList<>();
        list.add(listener);
        listeners.removeAll(list);
    }

    @Override
    public void setLooping(final boolean isLooping) {
        looping = isLooping;
    }

    @Override
    public void notifySkipped() {
        logger.info("[4.8.2] Video Skipped");
        for (VideoEventCallback listener : listeners) {
            listener.onSkipped();
        }
    }

    int getProgressPercent() {
        // Position over duration as a whole percentage truncated toward zero: 15000 of 60000 ms
        // gives 25, and 59999 of 60000 gives 99.
        return (int) ((super.getCurrentPosition() / (float) super.getDuration()) * 100);
    }

    @Override
    public void replay() {
        logger.info("[4.8.5] Video replay called");
        // Setting the path again reloads the player; play then goes through start, whose event
        // depends on the state left by completion or stop.
        setVideoPath(videoPath);
        play();
        for (VideoEventCallback listener : listeners) {
            listener.onVideoReset();
        }
    }

    @Override
    public synchronized void pause() {
        super.pause();
        logger.info("[4.8.3] Video paused");
        // Removing the poll keeps progress callbacks quiet while paused; the next start schedules
        // it again.
        timerHandler.removeCallbacks(progressPoller);
        state = PlayState.PAUSED;
        for (VideoEventCallback listener : listeners) {
            listener.onVideoPaused();
        }
    }

    @Override
    public void seekTo(final int msec) {
        super.seekTo(msec);
    }

    @Override
    public void setOnCompletionListener(final MediaPlayer.OnCompletionListener l) {
        // Throws so the internal listener that drives state and callbacks cannot be replaced; the
        // same holds for the error setter.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setOnErrorListener(final MediaPlayer.OnErrorListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setVideoPath(final String path) {
        super.setVideoPath(path);
        logger.debug("[4.8.6] Video play path " + path);
        this.videoPath = path;
    }

    @Override
    public synchronized void start() {
        super.start();
        final PlayState oldState = state;
        state = PlayState.PLAYING;
        // STOPPED to PLAYING reports the current percent and onVideoStarted; PAUSED to PLAYING
        // reports onVideoStalled; a start while already PLAYING only logs and leaves the poll as
        // it is.
        switch (oldState) {
            case STOPPED:
                for (VideoEventCallback listener : listeners) {
                    listener.onPositionChanged(getProgressPercent());
                    listener.onVideoStarted();
                }
                schedulePoll();
                break;
            case PAUSED:
                for (VideoEventCallback listener : listeners) {
                    listener.onVideoStalled();
                }
                schedulePoll();
                break;
            default:
                logger.info("[4.8.8] Already playing");
                break;
        }
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        logger.info("[4.8.4] Video stop playback");
        state = PlayState.STOPPED;
        // Ends the poll chain and its thread; the next start makes new ones.
        if (timerThread != null) {
            timerThread.quit();
            timerThread = null;
        }
    }

    private enum PlayState {
        STOPPED, PAUSED, PLAYING
    }

    /**
     * Reposts itself every 100 ms on the timer thread until its callbacks are removed or the
     * thread quits.
     */
    class ProgressPoller implements Runnable {
        @Override
        public void run() {
            postProgressUpdate();
            timerHandler.postDelayed(progressPoller, 100);
        }
    }

    class ProgressUpdater implements Runnable {
        @Override
        public void run() {
            // The isPlaying check means an update queued just before a pause reports nothing.
            if (isPlaying()) {
                for (VideoEventCallback listener : listeners) {
                    listener.onPositionChanged(getProgressPercent());
                    // Whole elapsed seconds, truncated: 12750 ms gives 12.
                    listener.onCountdownTick(getCurrentPosition() / 1000);
                }
            }
        }
    }

    class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {

        @Override
        public void onSeekComplete(final MediaPlayer mp) {
            // View.postDelayed, so SeekSettleTask runs on the view's UI thread 500 ms after the
            // seek ends.
            postDelayed(new SeekSettleTask(), 500);
        }


        class SeekSettleTask implements Runnable {

            @Override
            public void run() {
                for (VideoEventCallback listener : listeners) {
                    listener.onVideoReady();
                }
            }
        }
    }

    class PreparedListener implements MediaPlayer.OnPreparedListener {

        @Override
        public void onPrepared(final MediaPlayer mp) {
            logger.info("[4.8.7] Video player prepared");
            mediaPlayer = mp;
            // The seek listener is attached to each prepared player, since that is where this
            // class first gets the MediaPlayer.
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);

            if (muted) {
                mediaPlayer.setVolume(0.0f, 0.0f);
            } else {
                mediaPlayer.setVolume(1.0f, 1.0f);
            }
        }
    }

    class ErrorListener implements MediaPlayer.OnErrorListener {

        @Override
        public boolean onError(final MediaPlayer mp, final int what, final int extra) {
            // Recognized codes are logged and then fall through to the shared handling below.
            if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                logger.error("[4.8.0] Video stopped, Server DIED!");
            } else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                logger.error("[4.8.0] Video stopped, Unknown error");
            } else if (what == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
                logger.error("[4.8.0] Video stopped, Not supported");
            } else if (what == -38) {
                logger.error("[4.8.0] Media player not available");
                // This code returns before the state change, the onVideoError callbacks and the
                // poll removal.
                return true;
            }

            state = PlayState.STOPPED;
            for (VideoEventCallback listener : listeners) {
                listener.onVideoError();
            }
            // Returning true marks the error handled, so VideoView does not also fire its
            // completion listener. No poll chain exists yet when the error comes before start.
            if (timerHandler != null) {
                timerHandler.removeCallbacks(progressPoller);
            }
            return true;
        }
    }

    class CompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(final MediaPlayer mp) {

            mediaPlayer = mp;
            // reset returns the player to idle, so replay has to set the path again; setDisplay
            // reattaches the surface holder.
            mediaPlayer.reset();
            mediaPlayer.setDisplay(getHolder());
            // STOPPED means the next start reports onVideoStarted again.
            state = PlayState.STOPPED;
            timerHandler.removeCallbacks(progressPoller);
            for (VideoEventCallback listener : listeners) {
                listener.onVideoCompleted();
            }
        }
    }
}
