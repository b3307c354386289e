/*
 * Starts the app through AppRig, waits for the main menu and one more frame, then checks the
 * screen index, the HUD picture and the play button. Renderer fields are read by reflection
 * through get().
 */
package com.peltelix.traindrivingsimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.peltelix.traindrivingsimulator.activity.AppRig;
import com.peltelix.traindrivingsimulator.activity.SoundPlayer;
import com.peltelix.traindrivingsimulator.activity.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.rajawali3d.Object3D;

import java.lang.reflect.Field;

/** The build issue's start test: the app starts in Robolectric and reaches the main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h512dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartupTest {
    @Rule
    public AppRig rig = new AppRig();

    @Test
    public void startsOnTheMainMenu() throws Exception {
        Start start = rig.start();
        rig.menu();
        rig.frames(1);
        assertEquals(1, SoundPlayer.currentIndex);
        Object renderer = get(start, "renderer");
        Bitmap hud = ((Bitmap[]) get(get(renderer, "extraLayer"), "textureBitmaps"))[0];
        Bitmap splash = BitmapFactory.decodeStream(start.getAssets().open("ui/splash.jpg"));
        // One sample point stands for the whole picture: the HUD pixel at (300,200) must equal the
        // splash pixel at the same place.
        assertEquals(splash.getPixel(300, 200), hud.getPixel(300, 200));
        assertTrue(((Object3D) get(renderer, "playButton")).isVisible());
    }

    static Object get(Object o, String name) throws Exception {
        // getDeclaredField sees only fields declared on the object's own class, so an inherited
        // field throws NoSuchFieldException; setAccessible lets private ones be read.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
