/*
 * Builds a full-size ad video player with overlaid controls and turns video callbacks into UI
 * updates and tracking requests. The constructor runs init, which creates the spinner, the
 * circular timeline with its title, the horizontal progress bar, and the skip and mute views. init
 * then starts playback through loadVideo and attaches an EventTracker to the same video view for
 * each resource that gets a threshold. After that, the video view drives everything: position
 * changes toggle the buffering spinner, reveal the controls and advance the timeline, and
 * countdown ticks move the progress bar and the skip countdown. Completion, error, skip and mute
 * callbacks send the URLs of a matching resource, while savedPosition carries the pause point into
 * the next loadVideo.
 */
package com.greedygame.android.engagement_window.video;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.greedygame.android.agent.AgentContext;
import com.greedygame.android.core.VastTracking;
import com.greedygame.android.core2.UnitManager;
import com.greedygame.android.engagement_window.model.DisplayOptions;
import com.greedygame.android.engagement_window.model.ExtendedExtras;
import com.greedygame.android.engagement_window.model.PageEngagementConfig;
import com.greedygame.android.engagement_window.model.Resource;
import com.greedygame.android.engagement_window.loader.anim.CircleProgressView;
import com.greedygame.android.engagement_window.loader.anim.ProgressAnimation;
import com.greedygame.android.logging.Logger;
import com.greedygame.android.requests.TrackerRequest;
import com.greedygame.android.util.DisplayUtils;
import com.greedygame.android.util.DrawableUtils;
import com.greedygame.android.util.FileUtils;
import com.greedygame.android.util.PositionHistory;
import com.greedygame.android.util.ViewIdUtils;
import com.peltelix.traindrivingsimulator.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@SuppressLint("ViewConstructor")
public final class VideoFrame extends RelativeLayout implements VideoListener.VideoEventCallback {

    private Context context;
    private ProgressBar progressBar;

    /**
     * Milliseconds to seek to on the next non-reset load. It is set on pause and cleared on
     * completion, on reset and on a pause at full progress.
     */
    private int savedPosition = 0;
    /**
     * Receives the position from each onPositionChanged; a single distinct value among its entries
     * counts as stuck.
     */
    private PositionHistory<Integer> playedPositions = new PositionHistory<>();
    /**
     * Used as a set of the event kinds, by toString, that some resource declares, and every value
     * is true. The frame sends COMPLETE, ERROR, SKIP, MUTE and UNMUTE itself only when that kind
     * is a key here.
     */
    private HashMap<String, Boolean> firedEvents = new HashMap<String, Boolean>();
    /**
     * Each tracker held here also listens on videoView for the life of the frame.
     */
    private ArrayList<EventTracker> eventTrackers = new ArrayList<>();

    private PageEngagementConfig ad;
    private String videoUrl;
    /**
     * Position seen on the previous onPositionChanged, used for the rewind and jump checks.
     */
    private int lastPosition = 0;
    private ImageView muteButton;
    private EngagementVideoView videoView;
    private CircleProgressView progressTimeline;
    private TextView titleLabel;
    /**
     * False until playback first advances. While false, updateControls hides the skip button and
     * onCountdownTick skips the countdown.
     */
    private boolean controlsShown = false;
    private Paint debugPaint;
    private ProgressBar loadingSpinner;
    private TextView skipButton;
    private String adId;
    private TextView skipCountdownLabel;
    private Logger logger;
    /**
     * Black with the ad's opacity as alpha, painted behind the video while it buffers.
     */
    private int backgroundColor;


    /**
     * Built on the agent's application context, so no layout-inflation constructor exists. An
     * exception thrown by init stops the started video and goes to the caller, so no half-built
     * frame is used.
     */
    VideoFrame(PageEngagementConfig ad, String adId) throws Exception {
        super(AgentContext.getContext());
        this.adId = adId;
        this.ad = ad;
        this.videoUrl = ad.getUrl();
        context = AgentContext.getContext();
        try {
            init();
        } catch (Exception e) {
            if (videoView != null) {
                videoView.stopPlayback();
            }
            throw e;
        }
    }

    /**
     * addView throws if the child already has a parent, so the view is first detached from
     * wherever it is.
     */
    private void attachView(View view) {

        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        this.addView(view);
    }

    /**
     * Sends one request per URL of the first resource of this kind; with no such resource the list
     * is empty and nothing is sent.
     */
    private void sendTrackingEvent(VastTracking.TrackingEvent event) {
        logger.info("[4.10.2] Sending " + event + " event from tracker");
        List<String> urls = getEventUrls(event);
        for (int i = 0; i < urls.size(); i++) {
            TrackerRequest trackerRequest = new TrackerRequest(event.getValue());
            trackerRequest.setUrl(urls.get(i));
            trackerRequest.setUnitId(adId);
            trackerRequest.send();
        }
    }

    private void setProgressVisible(boolean progressVisible) {
        progressTimeline.setVisibility(progressVisible ? VISIBLE : GONE);
    }

    /**
     * Scans in order and returns the list of the first matching resource, so a later resource of
     * the same kind is never used here.
     */
    private List<String> getEventUrls(VastTracking.TrackingEvent event) {
        List<String> result;
        List<Resource> resources = ad.getResources();
        for (int i = 0; i < resources.size(); i++) {
            if (resources.get(i).getKind() == event) {
                result = resources.get(i).getUrls();
                return result;
            }
        }
        return new ArrayList<>();
    }

    private void setTitleVisible(boolean titleVisible) {
        titleLabel.setVisibility(titleVisible ? VISIBLE : GONE);
    }

    private void setProgressBarVisible(boolean progressBarVisible) {
        progressBar.setVisibility(progressBarVisible ? VISIBLE : GONE);
    }

    /**
     * Turns on every control; the skip button only once playback has started, so it cannot skip
     * before its delay. The progress bar and title are shown only when the display options ask for
     * them.
     */
    private void updateControls(boolean controlsShown) {
        ExtendedExtras extendedExtras = (ExtendedExtras) ad.getExtras();
        if (extendedExtras.getDisplayOptions().isProgressBarShown()) {
            progressBar.setVisibility(VISIBLE);
        }
        muteButton.setVisibility(VISIBLE);
        boolean isTitleNonEmpty = !TextUtils.isEmpty(extendedExtras.getDisplayOptions().getTitle());
        if (isTitleNonEmpty) {
            titleLabel.setVisibility(VISIBLE);
        }
        progressTimeline.setVisibility(VISIBLE);
        skipButton.setVisibility(controlsShown ? VISIBLE : GONE);
        skipCountdownLabel.setVisibility(VISIBLE);
    }

    /**
     * Order matters here. Every view that updateControls touches must exist before loadVideo calls
     * it, and videoView must exist before registerTrackers hands it to the trackers. Views added
     * later draw above earlier ones, which is why the bringToFront calls at the end follow the
     * video view being attached.
     */
    private void init() throws Exception {
        // A ViewGroup skips its own drawing by default; this turns drawing back on.
        this.setWillNotDraw(false);
        // A clickable view consumes touches, so they do not reach views under the frame.
        this.setClickable(true);

        logger = Logger.getInstance();
        setupSpinner();

        setupTimeline();

        videoView = new EngagementVideoView();
        skipButton = new TextView(getContext());
        skipCountdownLabel = new TextView(getContext());
        muteButton = new ImageView(getContext());
        ViewIdUtils.assignViewId(muteButton);
        setupProgressBar();

        loadVideo();

        registerTrackers();

        setupVideoLayout();

        setupMuteButton();
        // The skip button is styled and attached only for skippable ads; otherwise skipButton
        // stays an empty, unattached TextView.
        DisplayOptions closeOptions = ((ExtendedExtras) ad.getExtras()).getDisplayOptions();
        if (closeOptions.isSkippable()) {
            setupSkipButton();
        }

        if (ad.getExtras() != null) {
            ExtendedExtras extendedExtras = (ExtendedExtras) ad.getExtras();
            if (extendedExtras.getDisplayOptions() != null) {
                DisplayOptions displayOptions = extendedExtras.getDisplayOptions();
                if (displayOptions != null) {
                    setProgressVisible(displayOptions.isCloseable());
                    if (!TextUtils.isEmpty(displayOptions.getTitle())) {
                        setTitle(displayOptions.getTitle());
                    }
                    setProgressBarVisible(displayOptions.isProgressBarShown());
                }
            } else {
                setProgressVisible(true);
                setProgressBarVisible(true);
                setTitleVisible(false);
            }
        }
        // The opacity becomes a hex alpha prefix that is joined to black RGB before parsing.
        backgroundColor = Color.parseColor(DisplayUtils.toHexAlpha(ad.getSettings().getOpacity()) + "000000");
        debugPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        debugPaint.setStyle(Paint.Style.FILL);
        // Runs again after loadVideo's own call, now after the display-option visibilities above.
        // controlsShown is still false, so the skip button stays hidden.
        updateControls(controlsShown);

        // Raised after the video view was attached, so the mute button, progress bar and spinner
        // sit above it.
        muteButton.bringToFront();
        progressBar.bringToFront();
        loadingSpinner.bringToFront();
    }

    /**
     * Plays from the local cached file when present and from the remote URL otherwise. Reset
     * ads always restart at 0; other ads resume from the position saved on the last pause.
     */
    private void loadVideo() throws Exception {
        videoView.addListener(this);
        // The cached copy is looked up by the file name derived from the remote URL.
        String fileName = FileUtils.getFileName(videoUrl);
        String absolutePath = UnitManager.getInstance().getFilePath(fileName);
        if (FileUtils.isVideoCached(videoUrl)) {
            videoView.setVideoPath(absolutePath);
        } else {
            videoView.setVideoPath(videoUrl);
        }
        if (ad.getExtras() != null) {
            ExtendedExtras engagementExtras = (ExtendedExtras) ad.getExtras();
            if (engagementExtras.getDisplayOptions().isReset()) {
                logger.info("[4.10.0]Playing from reset video");
                savedPosition = 0;
            } else {
                logger.info("[4.10.1]Resuming back from " + savedPosition);
                // The seek comes before play so playback starts at the saved pause point; for
                // example, a pause at 8000 ms resumes there on the next getVideoPlayer call.
                videoView.seekTo(savedPosition);
            }
        }
        videoView.play();
        // Controls drop back to the not-yet-playing state, and onPositionChanged sets them again
        // once the position advances. The spinner covers the wait.
        controlsShown = false;
        updateControls(controlsShown);
        loadingSpinner.setVisibility(VISIBLE);
    }

    /**
     * A 45 dp square with 10 dp padding, held at the bottom edge by its one alignment rule.
     */
    private void setupMuteButton() {
        muteButton.setImageResource(R.drawable.mute_selector);

        int padding = (int) DisplayUtils.dpToPx(context, 10);

        int buttonSize = (int) DisplayUtils.dpToPx(getContext(), 45);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        muteButton.setPadding(padding, padding, padding, padding);
        muteButton.setLayoutParams(params);
        muteButton.setOnClickListener((new MuteClickListener()));
        attachView(muteButton);
        muteButton.bringToFront();
    }

    /**
     * A white-bordered, transparent button at the bottom right. Devices before Jelly Bean lack
     * setBackground, so they use the older setter.
     */
    private void setupSkipButton() {
        int spacing = (int) DisplayUtils.dpToPx(context, 10);
        int cornerRadius = (int) DisplayUtils.dpToPx(context, 2);
        skipButton.setText("Skip");
        skipButton.setTextColor(Color.WHITE);
        skipButton.setPadding(spacing * 2, spacing / 2, spacing * 2, spacing / 2);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.setMargins(spacing, spacing, spacing, spacing);
        skipButton.setLayoutParams(params);
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.TRANSPARENT);
        border.setCornerRadius(cornerRadius);
        border.setStroke(3, Color.WHITE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            skipButton.setBackgroundDrawable(border);
        } else {
            skipButton.setBackground(border);
        }
        skipButton.bringToFront();
        skipButton.setOnClickListener(new SkipClickListener());
        attachView(skipButton);
        // The countdown label reuses the button's layout params, so it sits in the same spot. It
        // is attached only when a positive delay is configured.
        ExtendedExtras extendedExtras = (ExtendedExtras) ad.getExtras();
        if (extendedExtras.getDisplayOptions().getDelay() > 0) {
            skipCountdownLabel.setTextColor(Color.WHITE);
            skipCountdownLabel.setPadding(spacing * 2, spacing / 2, spacing * 2, spacing / 2);
            skipCountdownLabel.setLayoutParams(params);
            attachView(skipCountdownLabel);
        }
    }

    /**
     * Aligned to all four edges so the video fills the frame.
     */
    private void setupVideoLayout() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        videoView.setLayoutParams(params);
        attachView(videoView);
    }

    /**
     * The timeline gets a generated id before the title's RIGHT_OF rule refers to it. Tapping the
     * timeline acts only when it offers replay.
     */
    private void setupTimeline() {
        int margin = (int) DisplayUtils.dpToPx(context, 10);
        int timelineSize = (int) DisplayUtils.dpToPx(getContext(), 30);
        //Timeline
        progressTimeline = new CircleProgressView(context);
        ViewIdUtils.assignViewId(progressTimeline);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(timelineSize, timelineSize);
        layoutParams.setMargins(margin, margin, margin, margin);
        progressTimeline.setLayoutParams(layoutParams);
        //Label
        titleLabel = new TextView(context);
        titleLabel.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams labelLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        labelLayoutParams.addRule(RelativeLayout.RIGHT_OF, progressTimeline.getId());
        labelLayoutParams.setMargins(margin, margin, margin, margin);
        titleLabel.setLayoutParams(labelLayoutParams);
        progressTimeline.setOnClickListener(new PlayPauseClickListener());
        attachView(progressTimeline);
        attachView(titleLabel);
    }

    /**
     * A 3 dp bar along the bottom. The red fill is a ClipDrawable clipped from the left, so its
     * visible width tracks progress against max.
     */
    private void setupProgressBar() {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        ShapeDrawable rectShapeDrawable = new ShapeDrawable(new RoundRectShape(new float[]{0, 0, 0, 0, 0, 0, 0, 0}, null, null));
        rectShapeDrawable.getPaint().setColor(Color.parseColor("#CE1F30"));
        ClipDrawable progress = new ClipDrawable(rectShapeDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        progressBar.setProgressDrawable(progress);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            progressBar.setBackgroundDrawable(DrawableUtils.getDrawable(context, android.R.drawable.progress_horizontal));
        } else {
            progressBar.setBackground(DrawableUtils.getDrawable(context, android.R.drawable.progress_horizontal));
        }
        RelativeLayout.LayoutParams progressBarLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dpToPx(context, 3));
        progressBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        progressBar.setLayoutParams(progressBarLayoutParams);
        attachView(progressBar);
    }

    /**
     * An indeterminate 20 dp spinner centred over the video, shown while loading or buffering.
     */
    private void setupSpinner() {
        loadingSpinner = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        loadingSpinner.setIndeterminate(true);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) DisplayUtils.dpToPx(context, 20), (int) DisplayUtils.dpToPx(context, 20));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingSpinner.setLayoutParams(layoutParams);
        attachView(loadingSpinner);
    }

    /**
     * The body runs only while the timeline has no total duration, so repeated calls from start,
     * stall and position updates set it once. The duration is truncated to seconds, so 30500 ms
     * gives 30; a 0 ms duration gives 0 and leaves the guard open for the next call. Ads that are
     * not closeable have the timeline hidden here.
     */
    private void animateTimeline() {
        ExtendedExtras engagementExtras = (ExtendedExtras) ad.getExtras();
        DisplayOptions timelineOptions = engagementExtras.getDisplayOptions();
        boolean userControl = timelineOptions.isCloseable();
        if (progressTimeline.getTotalDuration() <= 0) {
            int totalDuration = (int) TimeUnit.MILLISECONDS.toSeconds(videoView.getDuration());
            progressTimeline.setTotalDuration(totalDuration);
            ProgressAnimation animation = new ProgressAnimation(progressTimeline, progressTimeline.angleFor(totalDuration));
            animation.setDuration(100);
            progressTimeline.startAnimation(animation);
            progressTimeline.bringToFront();
            if (!userControl) {
                progressTimeline.setVisibility(GONE);
            }
        }
    }

    /**
     * A resource gets a tracker unless its threshold is -1. PROGRESS uses its status, COMPLETE
     * keeps 0 and any other kind uses its quartile percent. Kinds with -1 get no tracker and are
     * left to the frame's own callbacks, and every kind is recorded in firedEvents whether or not
     * it got a tracker.
     */
    private void registerTrackers() {
        List<Resource> resources = ad.getResources();
        if (resources != null) {
            for (Resource resource : resources) {
                int status = 0;
                if (resource.getKind() == VastTracking.TrackingEvent.PROGRESS) {
                    status = resource.getStatus();
                } else {
                    if (resource.getKind() == VastTracking.TrackingEvent.COMPLETE) {
                        firedEvents.put(resource.getKind().toString(), true);
                    } else {
                        status = VastTracking.quartilePercent(resource.getKind().toString());
                    }
                }
                if (status != -1) {
                    EventTracker tracker = new EventTracker(videoView, resource);
                    tracker.setAdId(adId);
                    tracker.setUrls(resource.getUrls());
                    // Arms the tracker before playback by moving it from INITIALIZED to TRACKING.
                    tracker.startTracking();
                    eventTrackers.add(tracker);
                }
                firedEvents.put(resource.getKind().toString(), true);
            }
        }
    }

    @Override
    public void onVideoStarted() {
        animateTimeline();
    }

    @Override
    public void onVideoReady() {
    }

    @Override
    public void onPositionChanged(int position) {
        // The argument is not used; the view's current position in milliseconds is read instead.
        int currentPosition = videoView.getCurrentPosition();
        playedPositions.add(currentPosition);
        // A stuck or rewinding position means the video is still buffering
        Set<Integer> positionSetCopy = new HashSet<>(playedPositions);
        // For example, a history holding only 5000 counts as stuck, and a drop from 9000 to 4000
        // counts as a rewind.
        if (positionSetCopy.size() == 1 || currentPosition < lastPosition) {
            videoView.setBackgroundColor(backgroundColor);
            loadingSpinner.setVisibility(VISIBLE);
        } else {
            loadingSpinner.setVisibility(GONE);
            // The dim background is lifted only after a jump of more than 20 ms since the last
            // call.
            if (currentPosition - lastPosition > 20) {
                videoView.setBackgroundColor(Color.TRANSPARENT);
            }
            if (!controlsShown) {
                controlsShown = true;
                updateControls(controlsShown);
            }
            animateTimeline();
            // The timeline angle is for the seconds remaining: 12000 ms into a 30000 ms video
            // gives |12 - 30| = 18.
            ProgressAnimation animation = new ProgressAnimation(progressTimeline, progressTimeline.angleFor((int) Math.abs(TimeUnit.MILLISECONDS.toSeconds(videoView.getCurrentPosition()) - TimeUnit.MILLISECONDS.toSeconds(videoView.getDuration()))));
            animation.setDuration(100);
            progressTimeline.startAnimation(animation);
            progressTimeline.bringToFront();
            muteButton.bringToFront();
        }
        // Updated on both paths so the next call compares against this one.
        lastPosition = currentPosition;
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
        titleLabel.bringToFront();
    }

    @Override
    public void onVideoPaused() {
        // A finished video saves 0 so the next load starts over; otherwise the pause point is kept
        // for loadVideo to seek to.
        if (videoView.getProgressPercent() == 100) {
            savedPosition = 0;
        } else {
            savedPosition = videoView.getCurrentPosition();
        }
    }

    @Override
    public void onCountdownTick(int secondsPlayed) {
        if (progressBar != null) {
            // The bar's max is the duration in milliseconds, and it animates over 50 ms to the
            // current position.
            progressBar.setMax(videoView.getDuration());
            ObjectAnimator progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", videoView.getCurrentPosition());
            progressAnimator.setDuration(50);
            progressAnimator.setInterpolator(new DecelerateInterpolator(1));
            progressAnimator.start();
        }
        // The skip countdown runs only once playback has advanced and the controls are shown.
        if (controlsShown) {
            ExtendedExtras engagementExtras = (ExtendedExtras) ad.getExtras();
            if (engagementExtras.getDisplayOptions().isSkippable()) {
                DisplayOptions closeOptions = engagementExtras.getDisplayOptions();
                int delay = 0;
                if (closeOptions.isDelayInPercent()) {
                    // With the delay in percent, it is a percentage of the duration in seconds.
                    // For example, 30000 ms with delay 50 gives 15 s.
                    delay = videoView.getDuration() / 1000 * closeOptions.getDelay() / 100;
                } else {
                    delay = closeOptions.getDelay();
                }
                // Delay and secondsPlayed are both in seconds. With delay 5 at 2 s, the label
                // shows "Skip in 3" and the button is hidden; from 5 s on, the button replaces the
                // label.
                if (delay > secondsPlayed) {
                    skipButton.setVisibility(GONE);
                    skipCountdownLabel.setVisibility(VISIBLE);
                    skipCountdownLabel.setText("Skip in " + (delay - secondsPlayed));
                } else {
                    skipButton.setVisibility(VISIBLE);
                    skipCountdownLabel.setVisibility(GONE);
                }
            }
        }
    }

    @Override
    public void onVideoStalled() {
        // Hides the spinner and retries setting the timeline's total duration.
        loadingSpinner.setVisibility(GONE);
        animateTimeline();
    }

    @Override
    public void onVideoCompleted() {
        // Both terms are the duration, so the angle is for 0 s remaining and the timeline winds to
        // its end.
        ProgressAnimation animation = new ProgressAnimation(progressTimeline, progressTimeline.angleFor((int) Math.abs(TimeUnit.MILLISECONDS.toSeconds(videoView.getDuration()) - TimeUnit.MILLISECONDS.toSeconds(videoView.getDuration()))));
        animation.setDuration(100);
        progressTimeline.startAnimation(animation);
        // Sent only when some resource declares COMPLETE.
        if (firedEvents.containsKey(VastTracking.TrackingEvent.COMPLETE.toString())) {
            sendTrackingEvent(VastTracking.TrackingEvent.COMPLETE);
        }
        // The bar is filled, then set back to 0 by a task posted to the view's queue, so the reset
        // runs after this callback returns.
        progressBar.setProgress(videoView.getDuration());
        loadingSpinner.setVisibility(GONE);
        progressBar.post(new ProgressResetTask());
        savedPosition = 0;
        if (ad.getExtras() != null) {
            ExtendedExtras extendedExtras = (ExtendedExtras) ad.getExtras();
            if (extendedExtras.getDisplayOptions() != null) {
                // Auto-replay videos restart. Otherwise the timeline offers a replay tap.
                if (extendedExtras.getDisplayOptions().isAutoReplay()) {
                    videoView.replay();
                } else {
                    progressTimeline.showReplay();
                }
            }
        }
    }

    @Override
    public void onVideoError() {
        // firedEvents holds the declared kinds, so ERROR requests go out only when a resource
        // lists ERROR. The skip, mute and unmute callbacks below follow the same rule.
        if (firedEvents.containsKey(VastTracking.TrackingEvent.ERROR.toString())) {
            sendTrackingEvent(VastTracking.TrackingEvent.ERROR);
        }
    }

    @Override
    public void onVideoReset() {
        // Clears the resume point so the next load starts at 0.
        savedPosition = 0;
        progressBar.setProgress(0);
        loadingSpinner.setVisibility(GONE);
    }

    @Override
    public void onSkipped() {
        if (firedEvents.containsKey(VastTracking.TrackingEvent.SKIP.toString())) {
            sendTrackingEvent(VastTracking.TrackingEvent.SKIP);
        }
    }

    @Override
    public void onMuted() {
        if (firedEvents.containsKey(VastTracking.TrackingEvent.MUTE.toString())) {
            sendTrackingEvent(VastTracking.TrackingEvent.MUTE);
        }
    }

    @Override
    public void onUnmuted() {
        if (firedEvents.containsKey(VastTracking.TrackingEvent.UNMUTE.toString())) {
            sendTrackingEvent(VastTracking.TrackingEvent.UNMUTE);
        }
    }

    /**
     * Reloads the video on each call, seeking to savedPosition unless the ad resets, then returns
     * the view. The cache calls this once right after construction, after init has already loaded
     * the video once.
     */
    EngagementVideoView getVideoPlayer() throws Exception {
        loadVideo();
        return videoView;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The marker is drawn after the children so it lies on top. Its path is a triangle with 20
        // dp legs, filled by the FILL-style paint.
        if (AgentContext.getInstance().debugDraw) {
            // Debug marker in the bottom right corner: yellow when looping, red otherwise
            debugPaint.setColor(videoView.getLooping() ? Color.YELLOW : Color.RED);
            Path rightCorner = new Path();
            float length = DisplayUtils.dpToPx(getContext(), 20);
            rightCorner.moveTo(getWidth() - length, getHeight());
            rightCorner.lineTo(getWidth(), getHeight());
            rightCorner.lineTo(getWidth(), getHeight() - length);
            canvas.drawPath(rightCorner, debugPaint);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    class ProgressResetTask implements Runnable {
        @Override
        public void run() {
            progressBar.setProgress(0);
        }
    }

    /**
     * Taps restart only a video whose timeline is in replay state; at other times they do nothing.
     */
    class PlayPauseClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            if (progressTimeline.isReplaying()) {
                videoView.replay();
            }
        }
    }

    class SkipClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            videoView.notifySkipped();

        }
    }

    /**
     * Flips the button's selected flag and mutes to match it, so the button state and the audio
     * stay in step.
     */
    class MuteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            muteButton.setSelected(!muteButton.isSelected());
            videoView.setMuted(muteButton.isSelected());
        }
    }
}
