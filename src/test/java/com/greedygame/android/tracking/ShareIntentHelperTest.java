/*
 * Checks where ShareIntentHelper.openLink sends each kind of link by reading back the intent it
 * started from Robolectric's shadow application. open() first asserts that intent carries
 * FLAG_ACTIVITY_NEW_TASK. It then flattens the intent into one string, so each case is a single
 * assertEquals, and it returns null when nothing was started. install() registers fake packages on
 * the shadow package manager, so the same link can be tried before and after its app exists.
 */
package com.greedygame.android.tracking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.greedygame.android.SdkRig;
import com.greedygame.android.agent.AgentContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** openLink sends fb, twitter, whatsapp, market and web links where they belong. */
@RunWith(RobolectricTestRunner.class)
public class ShareIntentHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The intent openLink started, as "action package data text". */
    private String open(String link) {
        ShareIntentHelper.openLink(link);
        Intent i = shadowOf(app).getNextStartedActivity();
        if (i == null) return null;
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return i.getAction() + " " + i.getPackage() + " " + i.getDataString() + " " + i.getStringExtra(Intent.EXTRA_TEXT);
    }

    private void install(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void openLinkSendsEachKindOfLinkToItsAppOrTheBrowser() throws Exception {
        SdkRig.reset();
        AgentContext.init(app);
        String fb = "fb://page/1?href=http://fb.example/p";
        String view = Intent.ACTION_VIEW;
        // With no Facebook app installed, the fb link opens its href value instead, with no
        // package.
        assertEquals(view + " null http://fb.example/p null", open(fb));
        assertNull(open("twitter://user?id=1"));
        assertNull(open("whatsapp://send_text=hi"));
        install("com.facebook.katana");
        install("com.twitter.android");
        install("com.whatsapp");
        // Once the app is installed, the fb link goes to it unchanged.
        assertEquals(view + " com.facebook.katana " + fb + " null", open(fb));
        assertEquals(view + " com.twitter.android twitter://user?id=1 null", open("twitter://user?id=1"));
        // The text after send_text= becomes EXTRA_TEXT of a send intent that has no data.
        assertEquals(Intent.ACTION_SEND + " com.whatsapp null hi", open("whatsapp://send_text=hi"));
        // A whatsapp link without send_text starts nothing, even with the app installed.
        assertNull(open("whatsapp://chat"));
        assertEquals(view + " null market://details?id=x null", open("market://details?id=x"));
        assertEquals(view + " null https://www.example.com/a null", open("https://www.example.com/a"));
    }

    @Test
    public void linkNoAppCanOpenIsDropped() throws Exception {
        SdkRig.reset();
        AgentContext.init(app);
        // With activity checking on, the shadow starts only intents that an installed activity
        // resolves, so both links are dropped here.
        shadowOf(app).checkActivities(true);
        assertNull(open("market://details?id=x"));
        assertNull(open("gg://x"));
    }
}
