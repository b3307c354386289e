/*
 * Hosts a video ad page inside a GGAdHeadActivity. createView reads the serialized
 * PageEngagementConfig and unit id from the arguments, takes a cached VideoFrame and its player,
 * sets the title, arms the reward tracker and registers touch and playback listeners. Playback
 * events come back through EventListener, which performs the configured action and then moves on:
 * remove installs the next frame, goBack returns, finish closes the activity, or an error swaps in
 * a config that can be closed. Tracking URLs come from the frame's resources and fire per kind,
 * gated by trackedEvents, which createView fills. onPause saves the position that onResume seeks
 * back to.
 */
package com.greedygame.android.engagement_window.video;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.greedygame.android.adhead.AdRemovable;
import com.greedygame.android.adhead.FrameConfigParser;
import com.greedygame.android.adhead.GGAdHeadActivity;
import com.greedygame.android.agent.AdAgent;
import com.greedygame.android.core.VastTracking;
import com.greedygame.android.engagement_window.BaseViewFragment;
import com.greedygame.android.engagement_window.model.BasicEngagementConfig;
import com.greedygame.android.engagement_window.model.EngagementConfig;
import com.greedygame.android.engagement_window.model.ExtendedExtras;
import com.greedygame.android.engagement_window.model.PageEngagementConfig;
import com.greedygame.android.engagement_window.model.Resource;
import com.greedygame.android.engagement_window.model.RewardInfo;
import com.greedygame.android.engagement_window.model.ViewSettings;
import com.greedygame.android.logging.Logger;
import com.greedygame.android.requests.TrackerRequest;
import com.greedygame.android.util.DisplayUtils;
import com.greedygame.android.util.ViewIdUtils;
import com.greedygame.android.tracking.ShareIntentHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows the Video view and its options.
 */
@SuppressLint("ValidFragment")
public class EngagementVideoFragment extends BaseViewFragment implements AdRemovable {

    /**
     * Page config read from the "frames" argument in createView; every other method reads it, so
     * none may run before createView.
     */
    private PageEngagementConfig frameData;
    private Logger logger;
    private String unitId;
    /**
     * Taken from VideoFrameCache, so the same instance can be handed to a later fragment for the
     * same config and unit.
     */
    private VideoFrame frame;
    /**
     * Player inside the frame; stays null if getVideoPlayer throws.
     */
    private EngagementVideoView videoView;
    /**
     * Used only to post the click reset two seconds after a handled touch.
     */
    private Handler handler = new Handler();
    private View.OnTouchListener touchListener = new TouchListener();
    private VideoListener.VideoEventCallback videoListener = new EventListener();
    /**
     * Milliseconds saved by onPause; 0 means nothing to restore, so a pause at the very start is
     * not re-sought on resume.
     */
    private int savedPosition = 0;
    /**
     * Keys are the string forms of the resource kinds in the config; only presence is checked, and
     * every value stored is true.
     */
    private HashMap<String, Boolean> trackedEvents = new HashMap<>();
    /**
     * Set by a handled touch and cleared by ResetClickTask, so touches are handled at most once
     * per two seconds.
     */
    private boolean clickHandled = false;

    /**
     * Private helper to get the tracking event URLs.
     * @param kind Type of tracking event to track
     * @return List of event tracking URLs
     */
    private List<String> getEventUrls(final VastTracking.TrackingEvent kind) {
        // Returns the URLs of the first resource whose kind matches; an empty list when none
        // match or the frame has no resources.
        List<Resource> resources = frameData.getResources();
        for (int i = 0; resources != null && i < resources.size(); i++) {
            Resource r = resources.get(i);
            // Enum constants compare by identity; the first match wins, so URLs under a later
            // resource of the same kind are never returned.
            if (r.getKind() == kind) {
                return r.getUrls();
            }
        }
        return new ArrayList<>();
    }

    /**
     * Private helper to send the tracker event.
     * @param kind Type of tracking event to track
     */
    private void sendTrackerEvent(final VastTracking.TrackingEvent kind) {
        logger.info("[4.9.2] Sending " + kind + " event from tracker");
        List<String> events = getEventUrls(kind);
        // One TrackerRequest per URL, each tagged with the event's value and this unit id; nothing
        // is sent when the list is empty.
        for (int i = 0; i < events.size(); i++) {
            TrackerRequest request = new TrackerRequest(kind.getValue());
            request.setUrl(events.get(i));
            request.setUnitId(unitId);
            request.send();
        }
    }

    /**
     * Private helper to set opacity
     */
    private void applyBackgroundOpacity() {
        try {
            // set opacity for frame
            int color = Color.parseColor(
                    DisplayUtils.toHexAlpha(frameData.getSettings().getOpacity()) + "000000");
            frame.setBackgroundColor(color);
            videoView.setBackgroundColor(color);
        } catch (Exception e) {
            // An opacity that does not convert leaves the previous background color in place.
            logger.logError("[4.9.0]Not able to convert opacity", e);
        }
    }

    /**
     * Starts an event tracker for the reward placement's event, if one is configured.
     */
    private void showEndAction() {
        RewardInfo reward = frameData.getReward();
        // Nothing is tracked unless reward, placement and event are all present.
        if (reward != null && reward.getPlacement() != null && reward.getPlacement().getEvent() !=
                null) {
            final VastTracking.QuartileEvent event = reward.getPlacement().getEvent();
            int thresholdSeconds = reward.getPlacement().getThresholdSeconds();

            // CUSTOM gets a tracker that fires after thresholdSeconds; COMPLETE starts no tracker
            // here because onVideoCompleted calls remove for it; any other quartile event is
            // converted to a percentage by quartilePercent.
            if ((reward.getPlacement().getEvent() == VastTracking.QuartileEvent.CUSTOM ||
                    (reward.getPlacement().getEvent() == VastTracking.QuartileEvent.COMPLETE))) {
                if (reward.getPlacement().getEvent() == VastTracking.QuartileEvent.CUSTOM) {
                    EventTracker tracker = new EventTracker(videoView, event.toString
                        (), thresholdSeconds);
                    tracker.setAdId(unitId);
                    // The tracker gets this fragment as its AdRemovable, whose remove method
                    // advances to the next frame.
                    tracker.setAdapter(this);
                    tracker.startTracking();

                }
            } else {
                EventTracker tracker = new EventTracker(videoView, event.toString(),
                    VastTracking.quartilePercent(event.getValue()));
                tracker.setAdId(unitId);
                tracker.setAdapter(this);
                tracker.startTracking();
            }
        }
    }

    /**
     * Shows the frame that follows the reward and tracks the launch.
     */
    @Override
    public void remove() {
        logger.info("[4.9.6] onActionCompleted");
        RewardInfo reward = frameData.getReward();
        // Without a named reward nothing happens; with one, the next frame is looked up by that
        // name and installed in the host activity, and LAUNCH is sent even when the fragment is no
        // longer attached.
        if (reward != null && !TextUtils.isEmpty(reward.getName())) {
            EngagementConfig data = FrameConfigParser.findNextFrame(unitId, reward.getName());
            if (getActivity() != null) {
                ((GGAdHeadActivity) getActivity()).setFrameConfig(data);
            }

            sendTrackerEvent(VastTracking.TrackingEvent.LAUNCH);
        }
    }

    @Override
    public View createView() throws Exception {
        logger = Logger.getInstance();
        Bundle data = getArguments();
        // The arguments must carry "frames" and "unitId"; a missing bundle throws here and leaves
        // through createView's throws clause.
        frameData = (PageEngagementConfig) data.getSerializable("frames");
        unitId = data.getString("unitId");
        // Frames come from a shared cache keyed by config and unit, so the same view may outlive
        // this fragment; onDestroy detaches this fragment's listeners.
        frame = VideoFrameCache.getInstance().getOrCreate(frameData, unitId);

        try {
            videoView = frame.getVideoPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //set title if given
        if (frameData.getExtras() != null) {
            // Extras are cast to ExtendedExtras; the title changes only when display options carry
            // a non-empty one.
            ExtendedExtras ex = (ExtendedExtras) frameData.getExtras();
            if (ex.getDisplayOptions() != null && !TextUtils.isEmpty(ex.getDisplayOptions().getTitle())) {
                frame.setTitle(ex.getDisplayOptions().getTitle());
            }
        }

        // set up the reward event tracker
        showEndAction();

        // affix tracking events
        List<Resource> resources = frameData.getResources();
        if (resources != null) {
            for (Resource resource : resources) {
                // This gates the later CLICK, CLOSE and CLOSE_LINEAR dispatch; a kind listed twice
                // just writes the same key again.
                trackedEvents.put(resource.getKind().toString(), true);
            }
        }

        // The touch listener and callback registered here are the same instances onDestroy
        // removes, which keeps a cached view from calling back into this fragment after it is
        // gone.
        videoView.setOnTouchListener(touchListener);
        ViewIdUtils.assignViewId(frame);
        videoView.addListener(videoListener);
        return frame;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dispatch the last tracker events
        if (trackedEvents.containsKey(VastTracking.TrackingEvent.CLOSE.toString())) {
            sendTrackerEvent(VastTracking.TrackingEvent.CLOSE);
        }
        if (trackedEvents.containsKey(VastTracking.TrackingEvent.CLOSE_LINEAR.toString())) {
            sendTrackerEvent(VastTracking.TrackingEvent.CLOSE_LINEAR);
        }

        if (videoView != null) {
            videoView.removeListener(videoListener);
            videoView.setOnTouchListener(null);
        }
        // Dropping these references leaves this fragment holding no part of the shared cached
        // frame.
        frame = null;
        videoView = null;
        videoListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            // Pausing before reading the position makes the saved value match where playback
            // stopped.
            videoView.pause();
            savedPosition = videoView.getCurrentPosition();
            logger.info("[4.9.3] Video paused at " + savedPosition);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opacity is reapplied on every resume, not only the first.
        applyBackgroundOpacity();
        if (videoView != null && savedPosition != 0) {
            logger.info("[4.9.4] Video seek to " + savedPosition);
            // The view reports seek completion half a second later as onVideoReady, which calls
            // play, so resuming restarts playback from here.
            videoView.seekTo(savedPosition);
        }
    }

    class EventListener implements VideoListener.VideoEventCallback {
        @Override
        public void onVideoStarted() {

        }

        @Override
        public void onMuted() {

        }

        @Override
        public void onUnmuted() {

        }

        @Override
        public void onPositionChanged(final int progress) {
        }

        @Override
        public void onVideoPaused() {

        }

        @Override
        public void onCountdownTick(final int secondsPlayed) {

        }

        @Override
        public void onVideoCompleted() {
            // send action
            String action = frameData.getAction();

            // A non-empty action is passed to AdAgent with the unit id before any navigation.
            if (!TextUtils.isEmpty(action)) {
                logger.info("[4.9.7] Sending the action to the IAgentListener");
                logger.debug("[4.9.8] Action " + action);
                AdAgent.performAction(unitId, action);
            }

            RewardInfo reward = frameData.getReward();
            // A COMPLETE reward placement advances to the next frame; otherwise a closeable page
            // goes back, a non-closeable one stays, and missing extras or display options finish
            // the activity.
            if (reward != null && reward.getPlacement() != null && reward.getPlacement().getEvent
                () == VastTracking.QuartileEvent.COMPLETE) {
                remove();
            } else {
                ExtendedExtras ex = (ExtendedExtras) frameData.getExtras();
                if (ex != null && ex.getDisplayOptions() != null) {
                    if (ex.getDisplayOptions().isCloseable() && getActivity() != null) {
                        ((GGAdHeadActivity) getActivity()).goBack();
                    }
                } else if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }

        @Override
        public void onVideoStalled() {
        }

        @Override
        public void onVideoError() {
            if (getActivity() != null) {
                // This new engagement config will display the cross button
                BasicEngagementConfig newFrameData = new BasicEngagementConfig();
                ViewSettings settings = frameData.getSettings();
                settings.setOutsideClose(true);
                settings.setCrossButton(true);
                newFrameData.setSettings(settings);
                ((GGAdHeadActivity) getActivity()).setFrameConfig(newFrameData);
            }
        }

        @Override
        public void onVideoReset() {

        }

        @Override
        public void onSkipped() {
            RewardInfo reward = frameData.getReward();
            // Any reward placement, whatever its event, advances to the next frame on skip;
            // without one the activity finishes.
            if (reward != null && reward.getPlacement() != null) {
                remove();
            } else if (getActivity() != null) {
                getActivity().finish();
            }
        }

        @Override
        public void onVideoReady() {
            // The view fires this 500 ms after a seek completes.
            if (videoView != null) {
                videoView.play();
            }
        }
    }

    class TouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            // Touches within two seconds of a handled one are consumed but ignored: a touch at 0
            // ms is handled, one at 1500 ms is dropped, and one after the reset at 2000 ms is
            // handled again.
            if (!clickHandled) {
                logger.info("[4.9.1] Video view clicked");
                if (trackedEvents.containsKey(VastTracking.TrackingEvent.CLICK.toString())) {
                    sendTrackerEvent(VastTracking.TrackingEvent.CLICK);
                }

                // The page title value is what gets opened as the click-through link.
                String link = frameData.getPageTitle();
                if (!TextUtils.isEmpty(link)) {
                    // User clicked on the video, launch the onclick url
                    logger.info("[4.9.7] launching onclick url");
                    ShareIntentHelper.openLink(link);
                }

                clickHandled = true;
                handler.postDelayed(new ResetClickTask(), 2000);
            }
            // Returning true consumes every touch, so VideoView's own touch handling does not run.
            return true;
        }

        class ResetClickTask implements Runnable {
            @Override
            public void run() {
                clickHandled = false;
            }
        }
    }
}
