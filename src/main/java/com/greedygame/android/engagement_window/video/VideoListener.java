package com.greedygame.android.engagement_window.video;

/**
 * Player side of the engagement video: callbacks are registered on it and receive its playback
 * events.
 */
interface VideoListener {

    void addListener(VideoEventCallback listener);

    void removeListener(VideoEventCallback listener);

    boolean getLooping();

    void setLooping(boolean isLooping);

    void play();

    void replay();

    void notifySkipped();

    /**
     * Playback events sent by the player to each registered callback.
     */
    interface VideoEventCallback {

        void onVideoStarted();

        void onVideoReady();

        /**
         * @param progress Played part of the video in percent.
         */
        void onPositionChanged(int progress);

        void onVideoPaused();

        /**
         * @param seconds Played time in whole seconds.
         */
        void onCountdownTick(int seconds);

        void onVideoStalled();

        void onVideoCompleted();

        void onVideoError();

        void onVideoReset();

        void onSkipped();

        void onMuted();

        void onUnmuted();
    }
}
