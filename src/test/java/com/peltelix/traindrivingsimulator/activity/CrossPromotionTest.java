/*
 * Tests the exit screen's promoted game: its picture, taken from the HUD's 512x320 slot, and the
 * store link behind its button. The first test waits for the stub server's promotion. The second
 * tears down the activity and stops the server so the next start's downloads fail. slot() crops
 * the HUD and pixels() flattens a bitmap, so whole pictures compare with assertArrayEquals.
 */
package com.peltelix.traindrivingsimulator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Cross-promotion: Start's download tasks, the exit screen and its store button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h512dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CrossPromotionTest {
    @Rule
    public AppRig rig = new AppRig();

    @Test
    public void exitScreenShowsThePromotedGameUnlessItIsThisOne() throws Exception {
        Start start = rig.start();
        rig.await("the promotion", () -> TrackRenderer.downloadedBitmap != null
                && SoundPlayer.gamePackage.equals("com.example.trainsgame"));
        rig.menu();
        // The tap at (80,48) on the menu brings up the exit screen, whose slot is checked after a
        // frame redraws it.
        rig.tap(80, 48);
        rig.frames(1);
        assertArrayEquals(pixels(TrackRenderer.downloadedBitmap), slot(start));
        rig.tap(682, 436);
        Intent store = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.trainsgame", store.getDataString());
        // Naming this app itself as the promoted game makes the slot fall back to the bundled
        // exit/3.jpg.
        SoundPlayer.gamePackage = start.getPackageName();
        rig.frames(1);
        assertArrayEquals(pixels(TrackRenderer.loadAsset("exit/3.jpg")), slot(start));
    }

    @Test
    public void offlineTheNextStartShowsTheBundledPictureAndLinkNotTheLastPromotion() throws Exception {
        rig.start();
        rig.await("the promotion", () -> SoundPlayer.gamePackage.equals("com.example.trainsgame"));
        rig.controller.pause().stop().destroy();
        rig.server.stop();
        Start start = rig.start();
        // AppRig.start() does not reset static state, so the previous promotion is still set;
        // waiting for null and the default package shows that the failed downloads clear it.
        rig.await("the failed downloads", () -> TrackRenderer.downloadedBitmap == null
                && SoundPlayer.gamePackage.equals("com.example.moregames"));
        rig.menu();
        rig.tap(80, 48);
        assertArrayEquals(pixels(TrackRenderer.loadAsset("exit/3.jpg")), slot(start));
        rig.tap(682, 436);
        assertEquals("market://details?id=com.example.moregames", shadowOf(start).getNextStartedActivity().getDataString());
    }

    /** The exit screen's 512x320 picture slot at (256,40) of the HUD. */
    static int[] slot(Start start) {
        return pixels(Bitmap.createBitmap(start.renderer.extraLayer.textureBitmaps[0], 256, 40, 512, 320));
    }

    static int[] pixels(Bitmap b) {
        // The stride equals the width, so rows pack one after another; a slot fills 512*320 =
        // 163840 ints.
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }
}
