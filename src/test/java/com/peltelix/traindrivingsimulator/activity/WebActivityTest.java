/*
 * Tests the privacy page: opening it from the menu strip and closing it with back, where each kind
 * of link goes, what a load error shows, and a link that no installed app can handle.
 */
package com.peltelix.traindrivingsimulator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peltelix.traindrivingsimulator.R;
import com.peltelix.traindrivingsimulator.config.AppConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The privacy page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h512dp-land")
public class WebActivityTest {
    @Rule
    public AppRig rig = new AppRig();

    @Test
    public void theMenuStripOpensThePrivacyPageAndBackClosesIt() throws Exception {
        Start start = rig.start();
        rig.menu();
        // A tap on the menu strip. The started intent is only recorded, so the test builds the
        // WebActivity from it by hand.
        rig.tap(512, 462);
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // The page's WebView must have been asked to load the privacy URL from AppConstants.
        assertEquals(AppConstants.privacyUrl, shadowOf((WebView) page.findViewById(R.id.wvPrivacyPolicy)).getLastLoadedUrl());
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back, sent as a down and up pair, finishes the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void keepsWebLinksHandsOtherSchemesToTheSystemAndToastsLoadErrors() {
        WebActivity page = Robolectric.setupActivity(WebActivity.class);
        WebView view = page.findViewById(R.id.wvPrivacyPolicy);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // false leaves http and https links to the WebView itself. true means the client took the
        // link, and here it starts an ACTION_VIEW intent for it.
        assertFalse(client.shouldOverrideUrlLoading(view, "http://privacy-policy.example/a"));
        assertFalse(client.shouldOverrideUrlLoading(view, "https://privacy-policy.example/b"));
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:privacy@example.com"));
        Intent mail = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:privacy@example.com", mail.getDataString());
        // The toast shows the error description passed in, not the error code.
        client.onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", AppConstants.privacyUrl);
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLinkNoInstalledAppHandlesLeavesThePageOpen() {
        WebActivity page = Robolectric.setupActivity(WebActivity.class);
        // With activity checks on, a started intent that no registered activity resolves is not
        // started. The client must still report the link as handled and must not finish the page.
        shadowOf(page.getApplication()).checkActivities(true);
        WebView view = page.findViewById(R.id.wvPrivacyPolicy);
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mailto:privacy@example.com"));
        assertFalse(page.isFinishing());
    }
}
