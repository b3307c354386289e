/*
 * Checks the beacon schedule from an init response, where four beacons share a 1000 tick but
 * differ in verbosity and expiry. A wall-clock sleep lets the beacon with expiry 300 lapse before
 * any tick. The looper is then idled past the tick, and the request paths and bodies show which
 * beacons were sent and what each carried.
 */
package com.greedygame.android.beacon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.greedygame.android.SdkRig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import stubserver.StubServer;

/** Beacons from the init response start, send on their tick by their verbosity, and expire. */
@RunWith(RobolectricTestRunner.class)
public class BeaconTest {
    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each beacon's URL ends in its bid, so a request path such as /b/3 tells which beacon sent
     * it; only beacon 4 is given an expiry other than -1, and only it expires.
     */
    private static JSONObject beacon(int bid, int verbosity, int expiry) throws Exception {
        return new JSONObject().put("bid", bid).put("btype", 1).put("verbosity", verbosity).put("tick", 1000)
                .put("expiry", expiry).put("url", new JSONArray().put("http://api.adsdk.example/b/" + bid));
    }

    @Test
    public void beaconsSendOnTheirTickByVerbosityAndExpire() throws Exception {
        SdkRig.reset();
        JSONArray beacons = new JSONArray().put(beacon(1, 2, -1)).put(beacon(2, 1, -1)).put(beacon(3, 0, -1))
                .put(beacon(4, 2, 300));
        server = SdkRig.serve("v1.6/init.json", SdkRig.campaign().put("beacons", beacons).toString());
        SdkRig.startAgent();
        Thread.sleep(400); // expiry is on the wall clock, ticks are on the looper's clock
        // At 900 ms the 1000 tick has not come yet, so the only beacon row may be the expiry and
        // no beacon request may exist.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(Collections.singletonList("beacon_expired"), SdkRig.rows("SELECT event FROM eventlog WHERE event LIKE 'beacon%'"));
        assertTrue(SdkRig.requests(server, "/b/").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        SdkRig.await("three beacons", () -> SdkRig.requests(server, "/b/").size() == 3);
        String[] bodies = new String[4];
        // In the path "/b/N" the bid sits at index 3, so bid 1 fills slot 0; slot 3 stays null
        // because the expired beacon 4 never sends.
        for (StubServer.Request r : SdkRig.requests(server, "/b/")) bodies[r.path.charAt(3) - '1'] = r.body;
        assertEquals(Arrays.asList("{}", "{}", null), Arrays.asList(bodies).subList(1, 4));
        // Verbosity 2 sends its options as a JSON string under "beacons", while verbosity 1 and 0
        // send "{}". btype 1 reads back as SessionBeacon, and the options carry the campaign's
        // theme id.
        JSONObject options = new JSONObject(new JSONObject(bodies[0]).getString("beacons"));
        assertEquals("1 SessionBeacon 5001-r42", options.getString("bid") + " " + options.getString("btype")
                + " " + options.getString("theme_id"));
    }
}
