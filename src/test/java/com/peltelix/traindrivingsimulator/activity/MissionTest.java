/*
 * Plays missions through an AppRig, which starts the app and opens the menu before each test. The
 * helpers set the train's position and speed step directly, then wait through g.until until the
 * run is over or a condition holds. One test follows a win to the next mission and a loss to a
 * retry. Another runs a table of missions against their expected outcome. The last checks that the
 * failure text stays after the touch that caused it is released.
 */
package com.peltelix.traindrivingsimulator.activity;

import static org.junit.Assert.*;

import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The missions of SoundPlayer.trackGrid, won and lost as briefed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h512dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MissionTest {
    private interface Step {
        void run() throws Exception;
    }

    @Rule
    public AppRig g = new AppRig();

    @Before
    public void setUp() throws Exception {
        g.start();
        g.menu();
    }

    /**
     * The run counts as over when failState is positive or winTimer is positive. The -1 that
     * failState holds after next or retry does not count.
     */
    private boolean over() {
        return g.s.failState > 0 || g.s.winTimer > 0;
    }

    /** Drives on until the run ends or cond holds. */
    private void on(BooleanSupplier cond) throws InterruptedException {
        g.until("the run to end", () -> over() || cond.getAsBoolean());
    }

    /**
     * Sets the values the game reads directly, bypassing the lever.
     */
    private void go(float position, float speed) {
        g.r.position = position;
        SoundPlayer.speedStep = speed;
    }

    /** Comes into a station, stops in the stop zone and opens the doors. */
    private void stopAndOpen() throws InterruptedException {
        // Starts 35 units short at speed step 1 and waits until position passes -25 before pulling
        // the lever to 0.
        go(-35, 1);
        on(() -> g.r.position > -25);
        g.lever(0);
        g.tap(180, 440);
    }

    @Test
    public void aWonMissionMovesOnOnceAndALostOneIsRetried() throws Exception {
        g.run(0, 0, 0);
        stopAndOpen();
        // Waits for screen index 8, then expects missionIndex and challengesDone to have risen
        // from 0 to 1.
        g.until("mission complete", () -> SoundPlayer.currentIndex == 8);
        assertEquals(1, g.r.missionIndex);
        assertEquals(1, g.r.challengesDone);
        g.frame();
        assertTrue(g.hud.has(g.r.extraLayer.congratulationsIcon));
        // The tap on the complete screen leads to screen 2 for the next mission, with failState -1
        // and position reset to 100.
        g.tap(888, 448);
        assertTrue("next", SoundPlayer.currentIndex == 2 && g.s.failState == -1 && g.r.position == 100);
        assertTrue(g.hud.has("Drop 100 Passenger"));
        g.tap(512, 256);
        // Sets stop 1 and speed step 2 from -35; the test expects this to end on screen 3 with the
        // mission-failed icon.
        g.s.stopIndex = 1;
        go(-35, 2);
        g.until("mission failed", () -> SoundPlayer.currentIndex == 3);
        g.frame();
        assertTrue(g.hud.has(g.r.extraLayer.missionFailedIcon));
        g.tap(888, 448);
        assertTrue("retry", SoundPlayer.currentIndex == 2 && g.s.failState == -1 && g.r.missionIndex == 1);
        // After the retry, missionIndex is set back to 0 to replay the won mission. challengesDone
        // must stay at 1.
        g.r.missionIndex = 0;
        g.tap(512, 256);
        stopAndOpen();
        g.until("mission complete", () -> SoundPlayer.currentIndex == 8);
        assertEquals("a mission won again counts no new challenge", 1, g.r.challengesDone);
    }

    @Test
    public void eachKindOfMissionIsWonAndLostAsItsBriefingSays() throws Exception {
        Step brake = () -> {
            go(-500, 1);
            g.touch(MotionEvent.ACTION_DOWN, 735, 420);
            on(() -> SoundPlayer.speedStep == 0 && !g.s.braking);
        };
        Step perfect = () -> {
            g.s.stopIndex = 1;
            go(-12, 1);
            g.frame();
            g.lever(0);
        };
        Step perfectByBrake = () -> {
            g.s.stopIndex = 1;
            go(-21.5f, 1);
            g.tap(735, 420);
            on(() -> SoundPlayer.speedStep == 0);
        };
        Step horn = () -> {
            go(-705, 0);
            g.tap(150, 90);
            g.tap(150, 90);
            SoundPlayer.speedStep = 1;
            on(() -> g.r.position > -690);
        };
        Step oneHornAtEachCrossing = () -> {
            for (int crossing = 0; crossing < 2; crossing++) {
                go(-705, 0);
                g.tap(150, 90);
                SoundPlayer.speedStep = 1;
                on(() -> g.r.position > -690);
            }
        };
        Step stopOnTheWay = () -> {
            go(-500, 1);
            g.frame();
            g.lever(0);
        };
        Step speedingOut = () -> {
            g.s.stopIndex = 3;
            go(5, 1.5f);
            on(() -> false);
        };
        Step kilometres = () -> {
            g.s.distance = 3990;
            go(-500, 1);
            on(() -> false);
        };
        // Each case jumps straight to a mission via setScreen(3), taps through to it and closes
        // the briefing. It then runs its step and draws one more frame before judging the outcome.
        Object[][] cases = {
            // mission, what the driver does, then: the failure text shown, "won", or null (the run goes on)
            {0, pass(1, 2), "You Cross Max Station."},
            {6, pass(0, 2), "You missed a station."},
            {3, pass(0, 1.5f), "You Cross Speed Limit."},
            {3, pass(2, 1.1f), "won"},
            {3, speedingOut, "You Cross Speed Limit."},
            {4, brake, "won"},
            {5, horn, "won"},
            {5, oneHornAtEachCrossing, null},
            {9, perfect, "won"},
            {10, perfect, null},
            {10, perfectByBrake, "won"},
            {15, brake, "You pressed emergency brake."},
            {11, kilometres, "won"},
            {11, pass(0, 2), "You missed a station."},
            {31, stopOnTheWay, "Dont stop train."},
            {13, designated(1), null},
            {13, designated(2), "won"},
        };
        // Mismatches are collected rather than asserted one by one, so every case runs and a
        // single failure lists them all.
        List<String> wrong = new ArrayList<String>();
        for (int i = 0; i < cases.length; i++) {
            Object[] c = cases[i];
            int mission = (Integer) c[0];
            String expected = (String) c[2];
            g.r.missionIndex = mission;
            g.r.touchHandler.setScreen(3);
            g.frame();
            g.tap(888, 448);
            g.closeBriefing();
            ((Step) c[1]).run();
            g.frame();
            // null expects the run not to be over. "won" expects winTimer above 0 with failState
            // exactly 0. Any other text expects failState above 0 with that text on the HUD.
            boolean right = expected == null ? !over() : expected.equals("won")
                    ? g.s.winTimer > 0 && g.s.failState == 0 : g.s.failState > 0 && g.hud.has(expected);
            if (!right) wrong.add("case " + i + ", mission " + mission + ": expected " + expected
                    + ", got " + (g.s.winTimer > 0 ? "won" : g.s.failState > 0 ? "lost" : "the run going on"));
        }
        assertEquals(new ArrayList<String>(), wrong);
    }

    @Test
    public void releasingTheTouchThatCausedAFailureLeavesItsReasonShown() throws Exception {
        // Mission 15 is the one whose table case fails on the emergency brake. Here the failure
        // must show on the down alone, before the up.
        g.run(15, 0, 0);
        go(-500, 1);
        g.touch(MotionEvent.ACTION_DOWN, 735, 420);
        assertTrue(g.s.failState > 0 && g.hud.has("You pressed emergency brake."));
        g.touch(MotionEvent.ACTION_UP, 735, 420);
        assertTrue("the reason is still shown", SoundPlayer.currentIndex == 2 && g.hud.has("You pressed emergency brake."));
        g.tap(512, 256);
        assertEquals("a tap goes on to mission failed", 3, SoundPlayer.currentIndex);
    }

    /** Drives through a station without stopping, from stop k, at a speed step. */
    private Step pass(int k, float speed) {
        // Drives from 35 units short of the station at the given step until position is past 60,
        // never touching the lever.
        return () -> {
            g.s.stopIndex = k;
            go(-35, speed);
            on(() -> g.r.position > 60);
        };
    }

    /** A stop with the doors at the station after stop k, one stop short of the mission's goal. */
    private Step designated(int k) {
        return () -> {
            // With three stops already made, the case table expects k = 1 to leave the run going
            // and k = 2 to win; five frames follow so the game can register the stop.
            g.s.stopIndex = k;
            g.s.stopsMade = 3;
            stopAndOpen();
            g.frames(5);
        };
    }
}
