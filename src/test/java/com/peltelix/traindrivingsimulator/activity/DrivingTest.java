/*
 * Drives mission 5 on route 0 with train 0 through one full station stop, using AppRig's taps and
 * frames and reading renderer and state fields directly. Setting the position jumps the train to
 * just before a station instead of driving it there.
 */
package com.peltelix.traindrivingsimulator.activity;

import static org.junit.Assert.*;

import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rajawali3d.Object3D;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Driving from station to station with the cab's controls. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h512dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrivingTest {
    @Rule
    public AppRig g = new AppRig();

    @Before
    public void setUp() throws Exception {
        g.start();
        g.menu();
    }

    @Test
    public void aRunDrivesFromStationToStation() throws Exception {
        g.play(5, 0, 0);
        g.frame();
        assertTrue("briefing", g.hud.has("Blow Horn 2 times before railway"));
        g.tap(512, 256);
        assertEquals(0, g.s.failState);
        assertTrue("help overlay", g.hud.has(g.r.extraLayer.helpIcon));
        g.tap(512, 256);
        assertFalse(g.r.showHelp);
        // At y 250 the lever reads (415-250)/47, about 3.5, but the step stays at 1.78, train 0's
        // top speed.
        g.touch(MotionEvent.ACTION_DOWN, 900, 250);
        assertEquals("top speed of train 0", 1.78f, SoundPlayer.speedStep, 0);
        // Releasing at y 368 gives (415-368)/47 = 1, which shows as 90 km/h.
        g.touch(MotionEvent.ACTION_UP, 900, 368);
        assertEquals(1f, SoundPlayer.speedStep, 0);
        assertTrue("km/h", g.hud.has("90"));
        float p = g.r.position, d = g.s.distance, odometer = g.r.totalDistance;
        g.frames(10);
        // Over ten frames the trip distance and the odometer each grow by exactly the track
        // covered.
        assertEquals(g.r.position - p, g.s.distance - d, 0.01);
        assertEquals(g.r.position - p, g.r.totalDistance - odometer, 0.01);
        // The press at (150,90) holds the horn: button 1, one blow counted, and the sound playing
        // until release.
        g.touch(MotionEvent.ACTION_DOWN, 150, 90);
        assertTrue(g.r.touchHandler.pressedButton == 1 && g.s.hornCount == 1 && AppRig.playing("hornSound"));
        g.touch(MotionEvent.ACTION_UP, 150, 90);
        assertTrue(g.r.touchHandler.pressedButton == 0 && !AppRig.playing("hornSound"));

        g.r.position = -310;
        g.r.touchHandler.offset = 0;
        g.frame();
        assertTrue(g.hud.has("Next Station"));
        int cycle = g.s.cycle;
        // The upcoming city comes from set 0 at cycle modulo 20 and shows on both HUD planes.
        String next = SoundPlayer.cityNameSets[0][cycle % 20];
        assertTrue(g.hud.has(next) && g.plane1.has(next));
        Object3D tile = g.r.trackSprites[0][0];
        boolean wrapped = false, warned = false;
        // On each frame the first track tile must move forward by under 10, or jump back by over
        // 440 when it wraps; the station warning may play only once the position passes -300.
        while (g.r.position <= -30) {
            double z = tile.getZ();
            g.frame();
            double dz = tile.getZ() - z;
            assertTrue("track tiles move with the train: " + dz, dz >= 0 && dz < 10 || dz < -440);
            wrapped |= dz < 0;
            boolean warning = AppRig.playing("cheerSound");
            assertTrue("the station warning in its window", g.r.position > -300 || !warning);
            warned |= warning;
        }
        assertTrue(wrapped && warned);
        assertEquals(tile.getZ(), g.r.treeSprites[0].getZ(), 0);
        assertEquals(tile.getZ(), g.r.leftTrainSprites[0][0].getZ(), 0);
        assertTrue(g.s.stopIndex == 1 && g.s.cycle == cycle + 1);
        // The signal, station and stop sprites sit at fixed offsets of -20, -15.9 and +8 from the
        // position.
        assertEquals(g.r.position - 20, g.r.signalSprite.getZ(), 0.01);
        assertEquals(g.r.position - 15.9, g.r.stationSprite.getZ(), 0.01);
        assertEquals(g.r.position + 8, g.r.stopSprite.getZ(), 0.01);
        assertTrue(g.r.stationSprite.isVisible() && g.r.extraLayer.planes[1].isVisible());

        // The door button at (180,440) is ignored until lever(0) stops the train.
        g.tap(180, 440);
        assertEquals("doors stay shut while moving", 0, g.s.doorState);
        g.lever(0);
        g.tap(180, 440);
        assertEquals("doors open", 1, g.s.doorState);
        g.lever(1);
        assertEquals("no start with open doors", 0, SoundPlayer.speedStep, 0);
        g.until("passengers", () -> g.r.touchHandler.boardLeft == 0 && g.r.touchHandler.alightLeft == 0);
        // Boarding and alighting each move between 150 and 200 passengers.
        assertTrue(g.s.picked >= 150 && g.s.picked <= 200 && g.s.dropped >= 150 && g.s.dropped <= 200);
        g.frame();
        assertTrue(g.hud.has("" + g.s.picked) && g.hud.has("" + g.s.dropped));
        g.tap(180, 440);
        assertEquals(-1, g.s.doorState);
        assertTrue("green light", g.r.signalLights[1].isVisible() && !g.r.signalLights[0].isVisible());
        // lever(2) taps y 415-94 = 321; by the next station the doors are reset to 0.
        g.lever(2);
        g.until("the next station", () -> g.r.position < -1000);
        assertEquals(0, g.s.doorState);
    }
}
