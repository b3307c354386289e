/*
 * Fires one tracking event's URLs once the video reaches a threshold, driven by callbacks from the
 * video view it registers with. Construction stores the event kind and threshold and adds the
 * tracker as a listener. The play-state field then decides when firing is possible. Start, stall,
 * completion and reset put it in TRACKING, and a pause or error while tracking moves it to PAUSED.
 * The first position at or past the threshold while TRACKING sends the URLs and moves the state to
 * FINISHED. Completion and reset re-arm the tracker, so kinds other than IMPRESSION can fire again
 * on replay.
 */
package com.greedygame.android.engagement_window.video;

import com.greedygame.android.adhead.AdRemovable;
import com.greedygame.android.core.VastTracking;
import com.greedygame.android.engagement_window.model.Resource;
import com.greedygame.android.logging.Logger;
import com.greedygame.android.requests.TrackerRequest;

import java.util.List;

class EventTracker implements VideoListener.VideoEventCallback {

    private EngagementVideoView player;
    private VastTracking.TrackingEvent eventType;
    private int thresholdSeconds;
    /**
     * Set on the first send. Only IMPRESSION checks it, which limits IMPRESSION to one send per
     * tracker even after a reset.
     */
    private boolean fired = false;
    private VastTracking.PlayerState state = VastTracking.PlayerState.INITIALIZED;
    private AdRemovable adapter;
    private List<String> urls;
    private Logger logger;
    private String adId;

    /**
     * The kind comes from its string value. urls stay null until setUrls runs, so a send before
     * then only logs.
     */
    EventTracker(EngagementVideoView player, String stringValue, int thresholdSeconds) {
        this.player = player;
        VastTracking.TrackingEvent kind = VastTracking.TrackingEvent.fromValue(stringValue);
        start(kind, thresholdSeconds);

    }

    EventTracker(EngagementVideoView player, Resource resource) {
        this.player = player;
        VastTracking.TrackingEvent kind = resource.getKind();
        int threshold = 0;
        if (kind == VastTracking.TrackingEvent.PROGRESS) {
            threshold = resource.getStatus();
        } else {
            // For non-progress kinds the threshold is the quartile percent, compared against the
            // progress percent passed to onPositionChanged.
            threshold = VastTracking.quartilePercent(resource.getKind().toString());
        }
        urls = resource.getUrls();
        start(kind, threshold);
    }

    /**
     * Sends one TrackerRequest per URL, each tagged with the event value and adId; adId is null
     * unless setAdId ran first.
     */
    private void sendUrls(VastTracking.TrackingEvent event) {
        logger.info("[4.11.3] Sending " + event + " event from tracker");
        if (urls != null) {
            for (int i = 0; i < urls.size(); i++) {
                TrackerRequest trackerRequest = new TrackerRequest(event.getValue());
                trackerRequest.setUrl(urls.get(i));
                trackerRequest.setUnitId(adId);
                trackerRequest.send();
            }
        } else {
            logger.info("[4.11.4] No urls for the event " + event);
        }
    }


    /**
     * Shared tail of both constructors. The logger is set here because sendUrls needs it, and the
     * listener is added last, after kind and threshold are stored.
     */
    private void start(VastTracking.TrackingEvent kind, int threshold) {
        logger = Logger.getInstance();
        this.eventType = kind;
        this.thresholdSeconds = threshold;
        this.player.addListener(this);
    }

    /**
     * From TRACKING or PAUSED this moves to PAUSED, which stops firing. From RESET it returns to
     * TRACKING, and INITIALIZED and FINISHED are left as they are.
     */
    private void resumeTracking() {
        if (state == VastTracking.PlayerState.RESET) {
            startTracking();
        } else if (state != VastTracking.PlayerState.INITIALIZED && state != VastTracking.PlayerState.FINISHED) {
            state = VastTracking.PlayerState.PAUSED;
        }
    }

    private void markReset() {
        this.state = VastTracking.PlayerState.RESET;
    }

    @Override
    public void onVideoStarted() {
        startTracking();
    }

    @Override
    public void onVideoReady() {
    }

    @Override
    public void onPositionChanged(int position) {
        // The position is compared as is against the threshold; for example, threshold 25 fires on
        // the first position of 25 or more. After firing, the state is FINISHED, so nothing fires
        // again until completion or reset re-arms it.
        if (eventType != VastTracking.TrackingEvent.IMPRESSION || !fired) {

            if (state == VastTracking.PlayerState.TRACKING && position >= thresholdSeconds) {
                fired = true;
                state = VastTracking.PlayerState.FINISHED;
                sendUrls(eventType);
                // The adapter is optional; when one is set, it is removed right after the send.
                if (adapter != null) {
                    adapter.remove();
                }
            }
        }

    }

    void setAdapter(AdRemovable adapter) {
        this.adapter = adapter;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    void setUrls(List<String> urls) {
        this.urls = urls;
    }

    @Override
    public void onVideoPaused() {
        resumeTracking();
    }

    @Override
    public void onCountdownTick(int secondsPlayed) {
    }

    @Override
    public void onVideoStalled() {
        startTracking();
    }

    @Override
    public void onVideoCompleted() {
        markReset();
        startTracking();
    }

    @Override
    public void onVideoError() {
        resumeTracking();
    }

    @Override
    public void onVideoReset() {
        markReset();
        startTracking();
    }

    @Override
    public void onSkipped() {

    }

    @Override
    public void onMuted() {

    }

    @Override
    public void onUnmuted() {

    }

    /**
     * INITIALIZED, PAUSED and RESET all become TRACKING. TRACKING stays as it is, and FINISHED is
     * left alone so a fired tracker stays quiet until a reset.
     */
    public void startTracking() {
        if (state == VastTracking.PlayerState.INITIALIZED) {
            state = VastTracking.PlayerState.TRACKING;
        } else if (state == VastTracking.PlayerState.PAUSED) {
            state = VastTracking.PlayerState.TRACKING;
        } else if (state == VastTracking.PlayerState.RESET) {
            state = VastTracking.PlayerState.TRACKING;
        }
    }
}
