/*
 * Checks that PrefsManager writes to and reads from the app's shared preferences.
 */
package com.peltelix.traindrivingsimulator.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PrefsManager. */
@RunWith(RobolectricTestRunner.class)
public class PrefsManagerTest {
    @Test
    public void keepsStringsInThePreferencesNamedAfterTheApp() {
        Context app = RuntimeEnvironment.getApplication();
        PrefsManager.getInstance(app).putString("token", "tok-1");
        assertEquals("tok-1", PrefsManager.getInstance(app).getString("token"));
        // A missing key reads as an empty string, not null.
        assertEquals("", PrefsManager.getInstance(app).getString("absent"));
        // Checks the value went to the preferences file with this name, opened in mode 0, which is
        // private mode.
        assertEquals("tok-1", app.getSharedPreferences("Train Driving Simulator", 0).getString("token", null));
    }
}
