/*
 * Tests the ad agent from start to stop against the stub server. It checks that the app's Start
 * activity starts the agent, which saves the native unit files and sends start and stop events. It
 * also checks the order of listener calls, a start where the phone-state calls fail, the error for
 * an empty unit list, and that a bad campaign ends in unavailable with the right number of init
 * tries. It also checks that campaign quirks such as a missing sync bound or odd assets are still
 * served. Each test resets the SDK's statics first.
 */
package com.greedygame.android.agent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.telephony.TelephonyManager;

import com.greedygame.android.SdkRig;
import com.greedygame.android.exceptions.NativeUnitsMissingException;
import com.peltelix.traindrivingsimulator.activity.Start;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** The agent: init from Start, native units, session events, and the agent's rules. */
@RunWith(RobolectricTestRunner.class)
public class AdAgentTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        SdkRig.reset();
    }

    @After
    public void tearDown() {
        // Every test has to assign server, the exception test included, since teardown stops it
        // without a null check.
        server.stop();
    }

    @Test
    public void startInitsTheAgentWhichDownloadsTheCampaignAndServesItsUnits() throws Exception {
        server = StubServer.start().useAsProxy();
        // The app's static availability flag is set to false first, so a value left over from an
        // earlier test cannot end the wait.
        Field available = Class.forName("com.peltelix.traindrivingsimulator.activity.AdAvailabilityListener")
                .getDeclaredField("adAvailable");
        available.setAccessible(true);
        available.set(null, false);
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        SdkRig.await("onAvailable", () -> {
            try {
                return available.getBoolean(null);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        AdAgent agent = AgentContext.getAdAgent();
        for (String id : new String[]{"unit-1900", "unit-1901", "unit-1923"}) {
            // Each saved unit file has to match its stub creative byte for byte.
            assertArrayEquals(id, Files.readAllBytes(Paths.get("stubs/data/api.adsdk.example/creatives/" + id + ".png")),
                    Files.readAllBytes(Paths.get(agent.getNativeUnitPathById(id))));
        }
        assertNull(agent.getNativeUnitPathById("unit-404"));
        agent.stopSession(start);
        // Stopping the session sends a second event; the first is the session start sent during
        // init.
        SdkRig.await("ggstop", () -> SdkRig.requests(server, "/v1.6/1/events").size() == 2);
        List<StubServer.Request> events = SdkRig.requests(server, "/v1.6/1/events");
        JSONObject ggstart = new JSONObject(events.get(0).body);
        assertEquals("ggstart ggstop " + Start.class.getName(), ggstart.getString("event") + " "
                + new JSONObject(events.get(1).body).getString("event") + " " + ggstart.getString("activity"));
    }

    @Test
    public void listenerHearsMissingPermissionsThenProgressThenAvailable() throws Exception {
        server = StubServer.start().useAsProxy();
        // Only coarse location is granted, so the missing-permissions report names just external
        // storage write, ahead of the four 25% progress steps.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(Arrays.asList("permissions [" + Manifest.permission.WRITE_EXTERNAL_STORAGE + "]",
                "progress 25", "progress 50", "progress 75", "progress 100", "available"), SdkRig.startAgent().calls);
    }

    @Test
    public void agentStartsWhereTelephonyRefusesThePhoneStateCalls() throws Exception {
        server = StubServer.start().useAsProxy();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // As on API 29+, where getDeviceId throws even with READ_PHONE_STATE granted
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        assertTrue(SdkRig.startAgent().calls.contains("available"));
    }

    @Test(expected = NativeUnitsMissingException.class)
    public void noDeclaredUnitsThrowsNativeUnitsMissing() throws Exception {
        server = StubServer.start().useAsProxy();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdAgent agent = AdAgent.install(activity, new SdkRig.Calls());
        // Emptying the declared unit ids before init makes init throw instead of downloading.
        AgentContext.getInstance().getUnitIds().clear();
        agent.init(activity, false);
    }

    @Test
    public void withoutACachedCampaignEveryFailureReportsUnavailable() throws Exception {
        JSONObject missingCreative = SdkRig.campaign();
        missingCreative.getJSONArray("assets").getJSONObject(1).getJSONObject("data")
                .put("url", "http://www.promo.example/missing.png");
        JSONObject noUrl = SdkRig.campaign();
        noUrl.getJSONArray("assets").getJSONObject(0).getJSONObject("data").remove("url");
        // Each bad init is paired with its expected number of init requests: unparseable text is
        // requested three times, while the others are requested once.
        String[] inits = {"not json", "{}", missingCreative.toString(), noUrl.toString()};
        int[] initTries = {3, 1, 1, 1};
        for (int i = 0; i < inits.length; i++) {
            // Each case gets its own reset and server, so tries and calls from one case don't
            // count in the next.
            SdkRig.reset();
            server = SdkRig.serve("v1.6/init.json", inits[i]);
            List<String> calls = SdkRig.startAgent().calls;
            // Only the last entry is checked, because progress or permission calls may come before
            // the final outcome.
            assertEquals(inits[i], "unavailable", calls.get(calls.size() - 1));
            assertFalse(calls.contains("available"));
            assertEquals(initTries[i], SdkRig.requests(server, "/v1.6/1/init").size());
            server.stop();
        }
    }

    @Test
    public void campaignWithoutSyncBoundsIsServedAndSynced() throws Exception {
        // The added deathstar block holds a type and a batch size of 1 but no sync bounds, so a
        // single event is enough to make a batch.
        JSONObject campaign = SdkRig.campaign().put("deathstar", new JSONObject().put("ds_type", 0).put("batchsize", 1));
        server = SdkRig.serve("v1.6/init.json", campaign.toString());
        SdkRig.Calls calls = SdkRig.startAgent();
        assertTrue(calls.calls.contains("available"));
        // The saved unit path includes the campaign's theme id, 5001-r42.
        assertTrue(calls.agent.getNativeUnitPathById("unit-1900").endsWith("/units/5001-r42/unit-1900"));
        SdkRig.await("a deathstar batch", () -> !SdkRig.requests(server, "/v1.6/1/deathstar").isEmpty());
        JSONObject body = new JSONObject(SdkRig.requests(server, "/v1.6/1/deathstar").get(0).body);
        // The batch's deathstar field is a string that holds a JSON array, so it is parsed again
        // to read the first event.
        assertEquals("gginit", new JSONArray(body.getString("deathstar")).getJSONObject(0).getString("event"));
    }

    @Test
    public void assetsThatAreNotObjectsOrLackDataAreSkipped() throws Exception {
        JSONObject campaign = SdkRig.campaign();
        // Adds a bare string and a native asset without data to the assets array; both are skipped
        // and the campaign is still available.
        campaign.getJSONArray("assets").put("unit-1930").put(new JSONObject().put("type", "native"));
        server = SdkRig.serve("v1.6/init.json", campaign.toString());
        assertTrue(SdkRig.startAgent().calls.contains("available"));
    }
}
