package com.peltelix.traindrivingsimulator.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.greedygame.android.SdkRig;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * A rule for the app's tests: a new process's static state, the stub server as proxy, and the real
 * Start as the launcher runs it: frames on the main looper, touches through its window.
 */
public class AppRig extends ExternalResource {
    public StubServer server;
    public ActivityController<Start> controller;
    public Start start;
    TrackRenderer r;
    TrackState s;
    /** What HudRenderer drew on plane 0 and plane 1 in the last frame. */
    Log hud, plane1;

    @Override
    protected void before() throws Throwable {
        fresh();
        // Every media source reports a duration of 1000 ms and no preparation delay, so sounds can
        // prepare without real files.
        ShadowMediaPlayer.setMediaInfoProvider(d -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The app's network traffic goes through the stub server's recorded responses.
        server = StubServer.start().useAsProxy();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** What a new process starts with. */
    static void fresh() throws Exception {
        SdkRig.reset();
        // These statics outlive a test in the same JVM, so each one is set back to its start-up
        // value.
        SoundPlayer.currentIndex = 0;
        SoundPlayer.speedStep = 0.1f;
        SoundPlayer.soundEnabled = SoundPlayer.musicEnabled = true;
        SoundPlayer.gamePackage = "com.example.moregames";
        SoundPlayer.stopAll();
        AdAvailabilityListener.adAvailable = false;
        TrackRenderer.downloadedBitmap = null;
        com.google.android.gms.ads.InterstitialAd.shown.clear();
        com.facebook.ads.InterstitialAd.shown.clear();
    }

    public Start start() {
        controller = Robolectric.buildActivity(Start.class).setup();
        start = controller.get();
        r = start.renderer;
        s = r.state;
        // Cleared so that frame() wraps the canvases of the new renderer.
        hud = plane1 = null;
        return start;
    }

    /** Restarts the app: Start pauses and dies, a new process starts it again. */
    void restart() throws Exception {
        controller.pause().stop().destroy();
        fresh();
        start();
    }

    void frame() {
        // One frame is 16 ms of main-looper time.
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        // Once the HUD exists, both planes draw through logging canvases, so tests can check what
        // each frame drew. This is done once per start.
        if (hud == null && r.extraLayer != null) {
            HudRenderer h = r.extraLayer;
            h.canvases[0] = hud = new Log(h.textureBitmaps[0]);
            h.canvases[1] = plane1 = new Log(h.textureBitmaps[1]);
        }
    }

    /** Runs frames until cond holds; the game's frames, not the clock, are what count. */
    void until(String what, BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; !cond.getAsBoolean(); i++) {
            // At most 4000 frames, which is 64 s of game time at 16 ms a frame.
            assertTrue("timed out waiting for " + what, i < 4000);
            frame();
            // Before the HUD exists the scene is still loading on other threads, so they get real
            // time to progress.
            if (r.extraLayer == null) Thread.sleep(2);
        }
    }

    /** Runs frames of 16 ms (or, with frame 0, only what is due), letting background threads deliver, until cond holds. */
    public void await(String what, long frame, BooleanSupplier cond) throws InterruptedException {
        // A wall-clock limit of 30 s, unlike until, which counts frames.
        for (long end = System.currentTimeMillis() + 30000; !cond.getAsBoolean(); Thread.sleep(2)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(frame, TimeUnit.MILLISECONDS);
        }
    }

    public void await(String what, BooleanSupplier cond) throws InterruptedException {
        await(what, 16, cond);
    }

    public void frames(int n) throws InterruptedException {
        // Counts the renderer's own frames, which may be fewer than the looper ticks run.
        int end = r.frameCounter + n;
        until(n + " frames", () -> r.frameCounter >= end);
    }

    /** Until the menu is set up (SoundPlayer.currentIndex 1). */
    public void menu() throws InterruptedException {
        // screenChanged must also be clear, so that the switch to the menu has finished.
        until("the menu", () -> SoundPlayer.currentIndex == 1 && !r.touchHandler.screenChanged);
    }

    void touch(int action, float x, float y) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        start.dispatchTouchEvent(e);
        // The event comes from Android's pool, so it is returned once dispatched.
        e.recycle();
        frames(2);
    }

    /** A tap (down and up) at display pixel x,y, then two frames. */
    public void tap(float x, float y) throws InterruptedException {
        // Down and up share one time, so the tap has no duration.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
            start.dispatchTouchEvent(e);
            e.recycle();
        }
        frames(2);
    }

    void back() throws InterruptedException {
        start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frames(2);
    }

    /** The throttle lever, set by the finger's height to speed step (415 - y) / 47. */
    void lever(float step) throws InterruptedException {
        // For example, step 0 gives y 415 and step 2 gives y 321.
        tap(900, 415 - 47 * step);
    }

    /** From the menu: play, route, train, play, up to the mission's briefing. */
    void play(int mission, int route, int train) throws InterruptedException {
        r.missionIndex = mission;
        tap(512, 248);
        // Routes and trains 0, 1 and 2 sit at x 236, 506 and 776.
        tap(236 + 270 * route, 260);
        tap(888, 448);
        tap(236 + 270 * train, 260);
        tap(888, 448);
        // failState -1 marks the briefing.
        assertTrue("briefing", SoundPlayer.currentIndex == 2 && s.failState == -1);
    }

    /** play, then taps away the briefing and, on a first run, the help. */
    void run(int mission, int route, int train) throws InterruptedException {
        play(mission, route, train);
        closeBriefing();
    }

    void closeBriefing() throws InterruptedException {
        // Taps at most twice: once for the briefing, and once for the help shown on a first run.
        for (int i = 0; i < 2 && (s.failState != 0 || r.showHelp); i++) tap(512, 256);
        assertTrue("briefing and help closed", s.failState == 0 && !r.showHelp);
    }

    static boolean playing(String player) throws Exception {
        Field f = SoundPlayer.class.getDeclaredField(player);
        f.setAccessible(true);
        Object p = f.get(null);
        return p != null && shadowOf((android.media.MediaPlayer) p).isReallyPlaying();
    }

    /** A canvas that keeps the texts and bitmaps drawn since it was last cleared. */
    static final class Log extends Canvas {
        final List<Object> drawn = new ArrayList<Object>();

        Log(Bitmap bitmap) {
            super(bitmap);
        }

        boolean has(Object o) {
            return drawn.contains(o);
        }

        @Override
        public void drawColor(int color, PorterDuff.Mode mode) {
            // drawColor with a mode is taken as the clear, so the log holds only what was drawn
            // since then.
            drawn.clear();
            super.drawColor(color, mode);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            drawn.add(text);
            super.drawText(text, x, y, paint);
        }

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            drawn.add(bitmap);
            super.drawBitmap(bitmap, left, top, paint);
        }
    }
}
