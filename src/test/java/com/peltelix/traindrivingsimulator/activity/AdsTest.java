package com.peltelix.traindrivingsimulator.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rajawali3d.Object3D;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The game's ads: interstitials, the float ad on the menus, native textures. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h512dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsTest {
    /**
     * Ad unit ids as the interstitial stubs record them in their shown lists.
     */
    static final String MAIN = "ca-app-pub-0000000000000000/1000000001", FULL = "ca-app-pub-0000000000000000/1000000002",
            FB = "000000000000000_000000000000001";

    @Rule
    public AppRig rig = new AppRig();

    /**
     * The looping one shows at start; pausing a run (screen 10) shows the main one and a Facebook one
     * made at that resume; each end of a run shows the reloading one, and the main one prepared at
     * its start if it was not shown yet.
     */
    @Test
    public void interstitialsShowWhereTheGameAsks() throws Exception {
        // mission 3 (100 km/h limit): full throttle fails the run at once
        RuntimeEnvironment.getApplication().getSharedPreferences("X", 0).edit().putInt("d", 3).commit();
        Start start = rig.start();
        rig.menu();
        // At start, only the looping FULL interstitial has shown.
        assertEquals(asList(FULL), com.google.android.gms.ads.InterstitialAd.shown);
        rig.tap(512, 248);
        rig.tap(888, 448);
        for (int run = 1; run <= 2; run++) {
            rig.tap(888, 448);
            // Pausing and resuming during a run reaches screen 10, which shows one Facebook
            // interstitial per run.
            rig.controller.pause().resume();
            int shows = run;
            rig.await("screen 10", () -> com.facebook.ads.InterstitialAd.shown.size() == shows);
            rig.tap(888, 448);
            TrackState s = start.renderer.state;
            while (s.failState != 0 || start.renderer.showHelp) rig.tap(512, 256);
            // On the lever, y 260 is speed step (415 - 260) / 47 ≈ 3.3, which is full throttle.
            rig.tap(900, 260);
            rig.await("mission failed", () -> SoundPlayer.currentIndex == 3);
        }
        // Start shows FULL, then each of the two runs adds MAIN on its pause and FULL at its end.
        assertEquals(asList(FULL, MAIN, FULL, MAIN, FULL), com.google.android.gms.ads.InterstitialAd.shown);
        assertEquals(asList(FB, FB), com.facebook.ads.InterstitialAd.shown);
    }

    @Test
    public void floatAdShowsOnTheMenuOnceAvailableAndGoesOnPause() throws Exception {
        Start start = rig.start();
        rig.menu();
        // A child view means the ad's content has arrived, not just that the container is visible.
        rig.await("the float ad", () -> start.adHead.getVisibility() == View.VISIBLE && start.adHead.getChildCount() > 0);
        rig.controller.pause();
        assertEquals(View.GONE, start.adHead.getVisibility());
        rig.controller.resume();
        rig.await("the float ad again", () -> start.adHead.getVisibility() == View.VISIBLE);
    }

    /** The SDK's callback comes before the scene has loaded; its units still reach the scene. */
    @Test
    public void nativeUnitsReachTheTrainTheBoardAndTheSideTrains() throws Exception {
        Start start = rig.start();
        TrackRenderer r = start.renderer;
        // Frame 0 runs only tasks that are already due, so the scene cannot load while waiting.
        // extraLayer still being null proves the callback came first.
        rig.await("the campaign", 0, () -> AdAvailabilityListener.adAvailable);
        assertNull(r.extraLayer);
        rig.menu();
        assertSame(r.largeBitmap, r.trainTexture.getBitmap());
        same("unit-1900", r.largeBitmap);
        assertSame(r.smallBitmap, r.belowStopTexture.getBitmap());
        same("unit-1901", r.smallBitmap);
        for (Object3D train : r.leftTrainSprites[0]) same("unit-1923", panel(train));
        // without a third unit the side trains carry the bundled amazon.png; missing units change nothing
        r.applyTextures(new Bitmap[3]);
        same("unit-1900", r.trainTexture.getBitmap());
        for (Object3D train : r.leftTrainSprites[0]) assertTrue(panel(train).sameAs(TrackRenderer.loadAsset("amazon.png")));
    }

    static Bitmap panel(Object3D train) {
        List<Object3D> panels = train.getChildren();
        // The last child of a side train carries the ad panel's texture.
        return panels.get(panels.size() - 1).getMaterial().getTextures().get(0).getBitmap();
    }

    static void same(String unit, Bitmap b) {
        Bitmap u = BitmapFactory.decodeFile("stubs/data/api.adsdk.example/creatives/" + unit + ".png");
        assertEquals(u.getWidth(), b.getWidth());
        assertEquals(u.getHeight(), b.getHeight());
        // Samples every 7th pixel along the middle row of both bitmaps.
        for (int x = 0; x < u.getWidth(); x += 7)
            assertEquals(unit, u.getPixel(x, u.getHeight() / 2), b.getPixel(x, b.getHeight() / 2));
    }
}
