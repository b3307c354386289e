/*
 * Drives the engagement window's web frames through their WebView client and the GGAndroid bridge,
 * as a page would. Each test starts the SDK on a stub server proxy and opens the window from the
 * float ad or from given frame JSON. It then asserts on loaded URLs, requests the server received,
 * started activities and the frame shown in the container. The cases cover next and previous
 * frames, kept history, external frames and links to other hosts.
 */
package com.greedygame.android.engagement_window.web;

import static com.greedygame.android.engagement_window.WindowRig.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;

import com.greedygame.android.adhead.GGAdHeadActivity;
import com.greedygame.android.engagement_window.model.EngagementConfig;
import com.greedygame.android.engagement_window.video.EngagementVideoFragment;
import com.greedygame.android.logging.Logger;
import com.greedygame.android.tracking.PrefsStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h512dp-land")
public class EngagementFragmentTest {
    @Before
    public void setUp() throws Exception {
        startSdk();
    }

    @After
    public void tearDown() throws Exception {
        stop();
    }

    /** The entry frame's page, its init and click events, and the bridge's frame flow. */
    @Test
    public void webFrameLoadsItsPageRecordsInitAndClickAndItsBridgeDrivesTheWindow() throws Exception {
        GGAdHeadActivity a = open().get();
        AdWebView web = find(a.getWindow().getDecorView(), AdWebView.class);
        assertSame(web, WebFrameFactory.getInstance().getOrCreateFrame(
                (EngagementConfig) a.getIntent().getSerializableExtra("frames"), UNIT));
        assertEquals("http://api.adsdk.example/pages/entry.html", shadowOf(web).getLastLoadedUrl());
        // Debug logging is switched on so that the gg_init call, with its JSON argument, shows in
        // the log read below.
        Logger.getInstance().setDebugEnabled(true);
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://api.adsdk.example/pages/entry.html");
        // A second page finish must not record init again, so the gg_adinit count below stays at
        // one.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://api.adsdk.example/pages/entry.html");
        assertEquals("javascript:gg_open()", shadowOf(web).getLastLoadedUrl());
        String init = ShadowLog.getLogsForTag("GreedyGameAgent").stream().map(l -> l.msg)
                .filter(m -> m.contains("javascript:gg_init(")).findFirst().get();
        // The text between the first '(' and the last ')' is the init JSON, which carries the game
        // id.
        assertEquals("1", new JSONObject(init.substring(init.indexOf('(') + 1, init.lastIndexOf(')'))).getString("game_id"));
        // A down and then an up at the same point are taken as a click, which posts gg_adclick.
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        request("POST", "/events", "\"gg_adclick\"");
        request("POST", "/events", "\"gg_adinit\"");
        assertEquals(1, count("\"gg_adinit\""));

        // The action reaches the listener that startSdk set, recorded as unit:action.
        js(a, "actionPerformed", "coins");
        assertEquals("[float-1711:coins]", actions.toString());
        js(a, "nextFrame");
        assertTrue(frame(a) instanceof EngagementVideoFragment);
        GGAdHeadActivity b = open().get();
        // The entry frame has nothing before it, so previousFrame finishes the activity.
        js(b, "previousFrame");
        assertTrue(b.isFinishing());
        GGAdHeadActivity c = open().get();
        js(c, "close");
        assertTrue(c.isFinishing());
    }

    /** The bridge's storage, requests and toast, as a page calls them. */
    @Test
    public void bridgeStoresValuesSendsRequestsAndShowsAToast() throws Exception {
        GGAdHeadActivity a = open().get();
        js(a, "addKeyValue", "a", "1");
        js(a, "addKeyValue", "b", "2");
        PrefsStore.getInstance().saveString("other", "3");
        assertEquals("1", js(a, "getKeyValue", "a"));
        // A removed key, like a key that was never set, reads back as an empty string.
        js(a, "remove", "a");
        assertEquals("", js(a, "getKeyValue", "a"));
        // removeAll clears the keys the bridge stored but keeps the value saved straight into
        // PrefsStore.
        js(a, "removeAll");
        assertEquals("", js(a, "getKeyValue", "b"));
        assertEquals("3", PrefsStore.getInstance().getString("other", ""));

        js(a, "apiRequestGet", "http://api.adsdk.example/api/get");
        js(a, "apiRequestPost", "http://api.adsdk.example/api/post");
        js(a, "redirect", "http://api.adsdk.example/go?to=shop");
        // With no URL, reportClick posts a gg_adclick event; with a URL, it posts to that URL with
        // the unit id, as the requests below show.
        js(a, "reportClick");
        js(a, "reportClick", "http://api.adsdk.example/hit/1");
        js(a, "reportEvent", "{\"level\":3}");
        request("GET", "/api/get", "");
        request("POST", "/api/post", "");
        // The redirect is posted with the unit id and also starts an activity that views its URL.
        request("POST", "/go", "float-1711");
        request("POST", "/events", "gg_adclick");
        request("POST", "/hit/1", "float-1711");
        request("POST", "/events", "level");
        assertEquals("http://api.adsdk.example/go?to=shop",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        js(a, "showToast", "Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    /** A frame without clear_history stays under the next one, so previousFrame returns to it; an external next frame opens outside and closes the window. */
    @Test
    public void previousFrameReturnsToAKeptFrameAndAnExternalFrameOpensOutside() throws Exception {
        GGAdHeadActivity a = open("float-w", "[{id:'a',type:'web',url:'http://api.adsdk.example/pages/a.html',clear_history:false,next:{id:'b'}},"
                + "{id:'b',type:'web',url:'http://api.adsdk.example/pages/b.html',next:{id:'c'}},{id:'c',type:'web',url:'market://details?id=x'}]").get();
        Object first = frame(a);
        js(a, "nextFrame");
        assertNotSame(first, frame(a));
        // Frame a set clear_history to false, so it stayed under b, and previousFrame shows that
        // same instance without closing the window.
        js(a, "previousFrame");
        assertSame(first, frame(a));
        assertFalse(a.isFinishing());
        js(a, "nextFrame");
        // The second next goes from b to c, whose market URL opens in another activity and
        // finishes the window.
        js(a, "nextFrame");
        assertEquals("market://details?id=x", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertTrue(a.isFinishing());
    }

    /** A link in the ad's page to its own host loads in the frame; a link to another host opens in the browser. */
    @Test
    public void linkToTheAdsHostLoadsInTheFrameAndAnotherHostOpensOutside() throws Exception {
        AdWebView web = find(open().get().getWindow().getDecorView(), AdWebView.class);
        // Returning false lets the WebView load a same-host link itself; returning true keeps the
        // frame on its page and sends the link to another activity.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://api.adsdk.example/pages/more.html"));
        assertEquals("http://api.adsdk.example/pages/more.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.promo.example/games/page.html"));
        assertEquals("http://api.adsdk.example/pages/more.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("http://www.promo.example/games/page.html",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }
}
