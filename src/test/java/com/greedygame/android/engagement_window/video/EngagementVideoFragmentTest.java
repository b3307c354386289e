package com.greedygame.android.engagement_window.video;

import static com.greedygame.android.engagement_window.WindowRig.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.greedygame.android.adhead.GGAdHeadActivity;
import com.greedygame.android.core2.UnitManager;
import com.greedygame.android.engagement_window.loader.anim.CircleProgressView;
import com.greedygame.android.engagement_window.web.EngagementFragment;
import com.greedygame.android.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h512dp-land")
public class EngagementVideoFragmentTest {
    /**
     * This must match the campaign's video. setUp waits until it is cached, so frames play the
     * downloaded file.
     */
    static final String URL = "http://api.adsdk.example/videos/promo.mp4";
    private VideoFrame frame;
    private EngagementVideoView video;
    private ShadowVideoView player;

    @Before
    public void setUp() throws Exception {
        startSdk();
        until(() -> FileUtils.isVideoCached(URL));
    }

    @After
    public void tearDown() throws Exception {
        stop();
    }

    private View view(String name) throws Exception {
        return (View) field(frame, name);
    }

    private String text(String name) throws Exception {
        return ((TextView) view(name)).getText().toString();
    }

    /**
     * Takes the shown video fragment's player and prepares it as an 8 s video. Its poll thread is stopped, so the
     * test delivers each poll itself (at), whatever the machine's speed.
     */
    private void bind(Activity a) throws Exception {
        frame = (VideoFrame) field(frame(a), "frame");
        video = (EngagementVideoView) field(frame(a), "videoView");
        // The handler exists only once the poll thread has started. Quitting its looper leaves
        // at() as the only source of polls.
        until(() -> field(video, "timerHandler") != null);
        ((Handler) field(video, "timerHandler")).getLooper().quit();
        player = shadowOf(video);
        // Before the player is ready, skip is hidden and mute is only remembered.
        assertEquals(View.GONE, view("skipButton").getVisibility());
        // Mute is tapped twice before the player is ready, so it ends unmuted; the later single
        // tap must then show it selected.
        view("muteButton").performClick();
        view("muteButton").performClick();
        player.getOnPreparedListener().onPrepared(new MediaPlayer());
        // The 8000 ms duration is set after prepare. Every percent and quartile below is measured
        // against it.
        player.setDuration(8000);
        at(0);
    }

    /** Moves playback to ms and delivers one poll of the player. */
    private void at(int ms) {
        video.seekTo(ms);
        // One poll run directly, then an idle to apply what it posted to the views.
        video.new ProgressUpdater().run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The campaign's video, reached from the web frame, plays its downloaded file with its options and trackers. */
    @Test
    public void campaignVideoPlaysItsFileWithCountdownSkipMuteTrackersAndReplayAndHandsItsActionToTheGame() throws Exception {
        Activity a = open().get();
        js(a, "nextFrame");
        bind(a);
        assertEquals(UnitManager.getInstance().getFilePath("promo.mp4"), player.getVideoPath());
        assertEquals(View.VISIBLE, view("loadingSpinner").getVisibility());
        assertEquals("Stub video", text("titleLabel"));
        at(1000);
        assertEquals(View.GONE, view("loadingSpinner").getVisibility());
        // At 1 s the countdown reads 2, so this campaign's skip opens at 3 s.
        assertEquals("Skip in 2", text("skipCountdownLabel"));
        assertEquals(View.GONE, view("skipButton").getVisibility());
        // Ten polls at the same position mean playback has stalled, so the spinner shows again.
        for (int i = 0; i < 10; i++) at(1000);
        assertEquals(View.VISIBLE, view("loadingSpinner").getVisibility());
        // At 3 s, skip opens. 3000 of 8000 is past the first quartile at 2000, so its tracker
        // fires.
        at(3000);
        assertEquals(View.VISIBLE, view("skipButton").getVisibility());
        request("GET", "/trackers/firstQuartile", "track_event=firstQuartile");
        view("muteButton").performClick();
        assertTrue(view("muteButton").isSelected());
        request("GET", "/trackers/mute", "track_event=mute");

        // Completion hands a reward to the game, sends the complete and close trackers and moves
        // the window to the web frame. The timeline then offers a replay.
        player.getOnCompletionListener().onCompletion(new MediaPlayer());
        assertEquals("[float-1711:reward]", actions.toString());
        request("GET", "/trackers/complete", "track_event=complete");
        request("GET", "/trackers/close", "track_event=close");
        assertTrue(frame(a) instanceof EngagementFragment);
        assertTrue(((CircleProgressView) view("progressTimeline")).isReplaying());
        view("progressTimeline").performClick();
        assertEquals("PLAYING", field(video, "state").toString());
    }

    /** The skip delay is a percent of the duration; a quartile placement moves the window on, with the launch tracker. */
    @Test
    public void percentSkipDelayAndAQuartilePlacementMoveTheWindowOn() throws Exception {
        String t = "http://api.adsdk.example/t/";
        // A skip progress of "25%" of 8000 is a 2000 ms delay, so at 1 s the countdown reads 1.
        // The midpoint (4000 ms) moves the window on and sends both trackers.
        Activity a = open("float-v", "[{id:'v',type:'video',url:'" + URL + "',properties:{video:{skip:true,progress:'25%'}},"
                + "resources:[{kind:'midpoint',urls:['" + t + "mid']},{kind:'launch',urls:['" + t + "launch']}],"
                + "next:{id:'end',launch_mode:{type:'midpoint'}}},{id:'end',type:'web',url:'http://api.adsdk.example/pages/end.html'}]").get();
        bind(a);
        at(1000);
        assertEquals("Skip in 1", text("skipCountdownLabel"));
        at(4000);
        assertTrue(frame(a) instanceof EngagementFragment);
        request("GET", "/t/mid", "track_event=midpoint");
        request("GET", "/t/launch", "track_event=launch");
    }

    /** A frame without trackers moves on by skip, or by completion when its launch mode names no type; an error shows the error page. */
    @Test
    public void skipOrCompletionMovesOnAndAnErrorShowsTheErrorPage() throws Exception {
        // Skip with no progress delay is already shown at 1 s. A launch_mode with no type moves on
        // at completion.
        String frames = "[{id:'v',type:'video',url:'" + URL + "',properties:{video:{skip:true}},next:{id:'end',launch_mode:{}}},"
                + "{id:'end',type:'web',url:'http://api.adsdk.example/pages/end.html'}]";
        Activity a = open("float-n", frames).get();
        bind(a);
        at(1000);
        assertEquals(View.VISIBLE, view("skipButton").getVisibility());
        view("skipButton").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(frame(a) instanceof EngagementFragment);

        // Each open builds a new activity on the same frames, and bind rebinds the fields to its
        // player.
        Activity b = open("float-n", frames).get();
        bind(b);
        player.getOnCompletionListener().onCompletion(new MediaPlayer());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(frame(b) instanceof EngagementFragment);

        Activity c = open("float-n", frames).get();
        bind(c);
        player.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The error page is a bundled asset loaded into the frame's WebView.
        assertEquals("file:///android_asset/error.html",
                shadowOf(find(frame(c).getView(), android.webkit.WebView.class)).getLastLoadedUrl());
    }

    /** The player polls with no listener or several, takes an error before its start, and a stop ends its poll thread until the next start. */
    @Test
    public void playerPollsWithNoneOrSeveralListenersAndAStopEndsItsPollThread() throws Exception {
        // A player built with no activity and no listeners. An error before start, then start,
        // pause and stop, must not throw.
        EngagementVideoView none = new EngagementVideoView();
        shadowOf(none).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNSUPPORTED, 0);
        none.start();
        none.pause();
        none.stopPlayback();
        EngagementVideoView two = new EngagementVideoView();
        new EventTracker(two, "start", 1);
        new EventTracker(two, "midpoint", 50);
        two.start();
        // The thread is read before the stop. The stop must end it within 1 s, and the next start
        // must make a new live one.
        Thread poll = (Thread) field(two, "timerThread");
        two.stopPlayback();
        poll.join(1000);
        assertFalse(poll.isAlive());
        two.start();
        assertTrue(((Thread) field(two, "timerThread")).isAlive());
        two.stopPlayback();
    }

    /** A frame whose setup fails (an opacity that makes no colour) is not shown half built, and the window still closes. */
    @Test
    public void aFrameWhoseSetupFailsIsNotShownAndTheWindowCloses() throws Exception {
        ActivityController<GGAdHeadActivity> c = open("float-o",
                "[{id:'v',type:'video',url:'" + URL + "',properties:{video:{}},style:{opacity:2}}]");
        assertNull(frame(c.get()).getView());
        c.pause().stop().destroy();
    }
}
