/*
 * Walks the game's screens as a player would, tracking them through SoundPlayer.currentIndex: 0
 * loading, 1 menu, 2 briefing and run, 4 route select, 5 exit, 6 train select, 9 settings, 10
 * pause, 11 help. setUp only starts the activity, so the loading test can act before the menu
 * exists; the other tests wait for the menu first. Taps go to fixed display pixels, or through
 * tapSprite for the 3D menu buttons, and opened() reads the intents Start launches.
 */
package com.peltelix.traindrivingsimulator.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.peltelix.traindrivingsimulator.config.AppConstants;

import org.rajawali3d.Object3D;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The game's screens as a player walks them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h512dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameFlowTest {
    @Rule
    public AppRig g = new AppRig();

    @Before
    public void setUp() throws Exception {
        g.start();
    }

    @Test
    public void backDoesNothingWhileLoading() throws Exception {
        // Ten frames in, the app is still loading, and back must neither finish Start nor change
        // the screen.
        g.frames(10);
        g.back();
        assertFalse(g.start.isFinishing());
        assertEquals(0, SoundPlayer.currentIndex);
    }

    /** Taps the HUD pixel where a menu sprite's centre shows (camera at z 24, 45 degree view). */
    private void tapSprite(Object3D sprite) throws InterruptedException {
        // h is half the visible height at the sprite's depth: its distance from the camera times
        // tan 22.5. The 2:1 screen makes half the visible width 2h. A sprite at z 0, x 2, y 1
        // gives h of about 9.94 and a tap at about (563, 230).
        double h = (24 - sprite.getZ()) * Math.tan(Math.toRadians(22.5));
        g.tap((float) (512 + sprite.getX() / (2 * h) * 512), (float) (256 - sprite.getY() / h * 256));
    }

    private String opened() {
        Intent i = shadowOf(g.start).getNextStartedActivity();
        // Explicit intents report their short class name, and view intents report their URL.
        return i.getComponent() != null ? i.getComponent().getShortClassName() : i.getDataString();
    }

    @Test
    public void menuButtonsAreSpritesPlacedWhereTheyAreTapped() throws Exception {
        g.menu();
        tapSprite(g.r.playButton);
        assertEquals("route select", 4, SoundPlayer.currentIndex);
        // (136,448) is the back button on these screens and returns to the menu.
        g.tap(136, 448);
        tapSprite(g.r.settingsButton);
        assertEquals(9, SoundPlayer.currentIndex);
        g.tap(136, 448);
        assertEquals(1, SoundPlayer.currentIndex);
        tapSprite(g.r.rateButton);
        assertEquals(AppConstants.storeUrl, opened());
        tapSprite(g.r.moreButton);
        assertEquals(AppConstants.developerUrl, opened());
        assertTrue(g.r.moreButton.isVisible() && !g.r.resumeButton.isVisible());
    }

    @Test
    public void routeAndTrainChoicesReachTheRunAndTrainsUnlockEveryFiveChallenges() throws Exception {
        g.menu();
        g.tap(512, 248);
        assertEquals("the box marks the current route", 2, g.r.touchHandler.pressedButton);
        g.tap(776, 260);
        assertEquals(2, g.s.trackIndex);
        assertEquals("the box marks tile 2", 4, g.r.touchHandler.pressedButton);
        g.tap(888, 448);
        assertEquals(6, SoundPlayer.currentIndex);
        assertEquals("the box marks the current train", 2, g.r.touchHandler.pressedButton);
        // Rows are {challenges done, train tapped, expected train}: train 1 unlocks at 5 and train
        // 2 at 10, and a tap on a locked train keeps the previous one.
        int[][] lock = {{4, 1, 0}, {5, 1, 1}, {5, 2, 1}, {9, 2, 1}, {10, 2, 2}};
        for (int[] c : lock) {
            g.r.challengesDone = c[0];
            g.tap(236 + 270 * c[1], 260);
            assertEquals(c[0] + " challenges, train " + c[1], c[2], g.s.trainIndex);
        }
        // The dialog comes from the refused tap at 9 challenges, the last locked one.
        assertEquals("Complete 10 challenges to unlock this train.", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        g.tap(888, 448);
        assertEquals(2, SoundPlayer.currentIndex);
        // Route 2, picked earlier, gives the run track2.png and tree2.png.
        assertTrue(g.r.roadTexture.getBitmap().sameAs(TrackRenderer.loadAsset("track2.png")));
        assertTrue(g.r.treeTexture.getBitmap().sameAs(TrackRenderer.loadAsset("tree2.png")));
        g.frame();
        assertTrue("the cab of train 2", g.hud.has(g.r.extraLayer.stateIcons[2]));
    }

    @Test
    public void pauseStopsTheRunWhereItStoodAndResumeGoesOn() throws Exception {
        g.menu();
        g.run(5, 0, 0);
        g.lever(1);
        g.back();
        assertEquals(10, SoundPlayer.currentIndex);
        float p = g.r.position;
        g.frames(20);
        assertEquals(p, g.r.position, 0);
        g.tap(888, 448);
        assertEquals(2, SoundPlayer.currentIndex);
        g.frames(5);
        assertTrue(g.r.position > p && g.r.position < p + 20);
        // The activity pausing also pauses the run, and resuming the activity leaves the game on
        // the pause screen.
        g.controller.pause();
        assertEquals("onPause pauses the run", 10, SoundPlayer.currentIndex);
        g.controller.resume();
        g.frames(2);
        assertEquals(10, SoundPlayer.currentIndex);
        g.tap(136, 448);
        assertEquals("home", 1, SoundPlayer.currentIndex);
    }

    @Test
    public void settingsToggleSoundAndMusicAndOpenHelp() throws Exception {
        g.menu();
        g.tap(512, 368);
        // (512,186) toggles sound and (512,254) toggles music, so two sound taps and one music tap
        // leave sound on and music off.
        g.tap(512, 186);
        assertFalse(SoundPlayer.soundEnabled);
        g.frame();
        assertTrue(g.hud.has(g.r.extraLayer.offIcon));
        g.tap(512, 254);
        g.tap(512, 186);
        assertTrue(SoundPlayer.soundEnabled && !SoundPlayer.musicEnabled);
        g.tap(512, 322);
        assertEquals(11, SoundPlayer.currentIndex);
        g.tap(300, 100);
        assertEquals(9, SoundPlayer.currentIndex);
    }

    @Test
    public void backOnEachScreenGoesWhereStartRoutesIt() throws Exception {
        g.menu();
        // setScreen jumps straight to settings without any tapping.
        g.r.touchHandler.setScreen(9);
        g.frame();
        g.back();
        assertEquals("Back on the settings", 1, SoundPlayer.currentIndex);
        g.play(5, 0, 0);
        g.back();
        assertEquals("Back on the briefing", 1, SoundPlayer.currentIndex);
        g.run(5, 0, 0);
        g.back();
        assertEquals(10, SoundPlayer.currentIndex);
        g.back();
        assertEquals(2, SoundPlayer.currentIndex);
        g.s.failState = 1;
        g.back();
        assertEquals("Back is ignored after a failure", 2, SoundPlayer.currentIndex);
    }

    @Test
    public void leavingGoesThroughTheExitScreenAndBackActivity() throws Exception {
        g.menu();
        tapSprite(g.r.backButton);
        assertEquals(5, SoundPlayer.currentIndex);
        g.tap(512, 436);
        assertEquals("stay", 1, SoundPlayer.currentIndex);
        g.back();
        // Back on the menu launches BackActivity and finishes Start; BackActivity finishes as soon
        // as it is set up.
        assertEquals(".activity.BackActivity", opened());
        assertTrue(g.start.isFinishing());
        assertTrue(Robolectric.buildActivity(BackActivity.class).setup().get().isFinishing());
    }

    @Test
    public void progressIsSavedAndTheRunResumesFromThePauseScreenAfterARestart() throws Exception {
        g.menu();
        // Progress and a sound-off setting are made before a run; restart() clears static state,
        // so anything that returns after it was saved.
        g.r.challengesDone = 7;
        g.r.totalDistance = 12345;
        g.tap(512, 368);
        g.tap(512, 186);
        g.tap(136, 448);
        g.run(7, 1, 0);
        g.lever(1);
        float odometer = g.r.totalDistance;
        g.restart();
        // The restarted app opens on the pause screen with the mission, challenges, odometer and
        // settings restored, and without the help overlay.
        g.until("the pause screen", () -> SoundPlayer.currentIndex == 10 && g.r.extraLayer != null);
        assertEquals(7, g.r.missionIndex);
        assertEquals(7, g.r.challengesDone);
        assertEquals(odometer, g.r.totalDistance, 0);
        assertTrue(!SoundPlayer.soundEnabled && SoundPlayer.musicEnabled && !g.r.showHelp);
        g.tap(888, 448);
        assertEquals(2, SoundPlayer.currentIndex);
        g.tap(512, 256);
        g.lever(1);
        assertTrue(g.s.failState == 0 && g.r.position > -1100);
    }
}
