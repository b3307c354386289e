package com.peltelix.traindrivingsimulator.activity;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.greedygame.android.SdkRig;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** A rule for the app's tests: a new process's static state, the stub server as proxy, Start as the launcher builds it. */
public class AppRig extends ExternalResource {
    public StubServer server;
    public ActivityController<Start> controller;
    public Start start;

    @Override
    protected void before() throws Throwable {
        SdkRig.reset();
        SoundPlayer.stopAll();
        SoundPlayer.currentIndex = 0;
        SoundPlayer.gamePackage = "com.example.moregames";
        AdAvailabilityListener.adAvailable = false;
        TrackRenderer.downloadedBitmap = null;
        com.google.android.gms.ads.InterstitialAd.shown.clear();
        com.facebook.ads.InterstitialAd.shown.clear();
        server = StubServer.start().useAsProxy();
    }

    @Override
    protected void after() {
        server.stop();
    }

    public Start start() {
        controller = Robolectric.buildActivity(Start.class).setup();
        return start = controller.get();
    }

    /** Runs frames of 16 ms (or, with frame 0, only what is due), letting background threads deliver, until cond holds. */
    public void await(String what, long frame, BooleanSupplier cond) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !cond.getAsBoolean(); Thread.sleep(2)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(frame, TimeUnit.MILLISECONDS);
        }
    }

    public void await(String what, BooleanSupplier cond) throws InterruptedException {
        await(what, 16, cond);
    }

    /** Until the menu is set up (SoundPlayer.currentIndex 1). */
    public void menu() throws InterruptedException {
        await("the menu", () -> SoundPlayer.currentIndex == 1 && !start.renderer.touchHandler.screenChanged);
    }

    public void frames(int n) throws InterruptedException {
        int end = start.renderer.frameCounter + n;
        await(n + " frames", () -> start.renderer.frameCounter >= end);
    }

    /** A tap (down and up) at display pixel x,y, then two frames. */
    public void tap(float x, float y) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        for (int action = 0; action < 2; action++) {
            MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
            start.dispatchTouchEvent(e);
            e.recycle();
        }
        frames(2);
    }
}
