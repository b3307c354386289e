/*
 * Tests the float ad view and how creative actions are routed, each against the stub server. A
 * test starts the agent, places a FloatAdView for the float unit in an activity and checks the
 * result: the banner it shows and where it goes, the intent a tap starts, the click event posted
 * to the server, and which action listener hears a creative action. Setup clears the SDK's static
 * state first, so every test downloads the campaign anew.
 */
package com.greedygame.android.adhead;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;

import com.greedygame.android.SdkRig;
import com.greedygame.android.agent.AdAgent;
import com.greedygame.android.engagement_window.model.EngagementConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** The float ad (show, place, hide, tap) and creative actions that reach the game. */
@RunWith(RobolectricTestRunner.class)
public class FloatAdViewTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        SdkRig.reset();
    }

    @After
    public void tearDown() {
        // Every test has to assign server, since teardown stops it without a null check.
        server.stop();
    }

    /**
     * Places the view with wrap-content size (-2) before showAd, so showAd can replace its layout
     * parameters.
     */
    private FloatAdView shownAd(Activity activity) {
        FloatAdView view = new FloatAdView(activity);
        activity.addContentView(view, new FrameLayout.LayoutParams(-2, -2));
        view.showAd("float-1711");
        return view;
    }

    @Test
    public void showAdPlacesTheDownloadedBannerAndRemoveAdHidesIt() throws Exception {
        server = StubServer.start().useAsProxy();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkRig.Calls calls = new SdkRig.Calls();
        AdAgent.install(activity, calls).init(activity, false);
        // showAd is called here before the campaign has arrived, so the view gets no child yet.
        FloatAdView early = shownAd(activity);
        assertEquals("no banner before the campaign", 0, early.getChildCount());
        SdkRig.await("the campaign", calls::done);
        // showAd has to be called again once the campaign is ready; the earlier call does not fill
        // the view later on its own.
        early.showAd("float-1711");
        assertEquals(View.VISIBLE, early.getVisibility());
        BannerView banner = (BannerView) early.getChildAt(0);
        assertEquals(128, ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth());
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) early.getLayoutParams();
        // 64x64 dp centred at 90%, 20% of the 320x470 mdpi screen
        assertEquals(Arrays.asList(64, 64, 256, 62), Arrays.asList(place.width, place.height, place.leftMargin, place.topMargin));
        early.removeAd();
        // After removal the view is hidden and has no children, so showing it again has to add a
        // new banner.
        assertEquals(View.GONE, early.getVisibility());
        assertEquals(0, early.getChildCount());
    }

    @Test
    public void tapOnTheBannerOpensTheEngagementWindowAtItsEntryFrame() throws Exception {
        server = StubServer.start().useAsProxy();
        Activity activity = SdkRig.startAgent().activity;
        shownAd(activity).getChildAt(0).performClick();
        // The engagement window is started from the host activity, so its shadow is the one that
        // holds the intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GGAdHeadActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("float-1711", intent.getStringExtra("unitId"));
        // The frames extra is the unit's engagement config, and its id names the frame the window
        // opens at.
        assertEquals("web-1", ((EngagementConfig<?>) intent.getSerializableExtra("frames")).getId());
    }

    @Test
    public void tapOnAnExternalBannerRecordsTheClickAndOpensTheLinkOutside() throws Exception {
        JSONObject campaign = SdkRig.campaign();
        String link = "market://details?id=com.example.game";
        // Asset 3's first frame gets an external link; the tap should open that link outside the
        // SDK instead of opening the engagement window.
        campaign.getJSONArray("assets").getJSONObject(3).getJSONObject("data").getJSONArray("frames")
                .getJSONObject(0).put("url", link);
        server = SdkRig.serve("v1.6/init.json", campaign.toString());
        shownAd(SdkRig.startAgent().activity).getChildAt(0).performClick();
        // The outside link is started through the application context, so the application's shadow
        // is checked, not the activity's.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(link, intent.getDataString());
        // Two event posts are awaited because startAgent's session start has already sent one, so
        // the click is the second.
        SdkRig.await("gg_adclick", () -> SdkRig.requests(server, "/v1.6/1/events").size() == 2);
        JSONObject click = new JSONObject(SdkRig.requests(server, "/v1.6/1/events").get(1).body);
        assertEquals("gg_adclick float-1711 5001-r42", click.getString("event") + " "
                + click.getString("unit_id") + " " + click.getString("theme_id"));
    }

    @Test
    public void creativeActionsReachTheUnitListenerElseTheGlobalOne() throws Exception {
        server = StubServer.start().useAsProxy();
        SdkRig.Calls calls = SdkRig.startAgent();
        List<String> heard = new ArrayList<String>();
        // With no listener set, an action is not delivered and performAction returns false.
        assertFalse(AdAgent.performAction("unit-1900", "go"));
        calls.agent.setActionListener((unit, action) -> heard.add("global " + unit + " " + action));
        // The view's listener takes actions for its own unit only; actions for any other unit fall
        // back to the agent's global listener.
        shownAd(calls.activity).setActionListener((unit, action) -> heard.add("float " + unit + " " + action));
        assertTrue(AdAgent.performAction("float-1711", "reward"));
        assertTrue(AdAgent.performAction("unit-1900", "go"));
        assertEquals(Arrays.asList("float float-1711 reward", "global unit-1900 go"), heard);
    }
}
