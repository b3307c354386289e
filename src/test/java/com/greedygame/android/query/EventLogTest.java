/*
 * Checks the eventlog table behind tracked requests and the DeathStar batch sync. Events are
 * recorded through EventRecorder or a RedirectRequest, and the tests wait until rows reach a
 * tried, queued or synced state. DeathStar is then started with settings from sync, and its
 * requests to the stub server are counted and parsed. The tests expect batches below the batch
 * size to be held, a failed batch to be sent again, and a row whose extras are not JSON to be left
 * out of its batch.
 */
package com.greedygame.android.query;

import static org.junit.Assert.*;

import android.app.Activity;

import com.greedygame.android.SdkRig;
import com.greedygame.android.agent.AdAgent;
import com.greedygame.android.core.Endpoints.EventType;
import com.greedygame.android.engagement_window.model.TimingConfig;
import com.greedygame.android.requests.RedirectRequest;
import com.greedygame.android.tracking.EventRecorder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubserver.StubServer;

/** Every tracked request is an eventlog row, and DeathStar syncs the log in full batches. */
@RunWith(RobolectricTestRunner.class)
public class EventLogTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        SdkRig.reset();
        server = SdkRig.serve("v1.6/1/events", "not json", "bad", "not json");
        AdAgent.install(Robolectric.buildActivity(Activity.class).setup().get(), new SdkRig.Calls());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Sync settings as the init response gives them: every row, a timer of 1 s, up to 2100. */
    private static TimingConfig sync(String path, int batchSize) {
        TimingConfig config = new TimingConfig();
        // Filter 0 takes every row, and a delay of 1 gives the 1 s timer that the later 1300 ms
        // sleep outlasts.
        config.setSyncFilter(0);
        config.setSyncDelay(1L);
        config.setSyncBefore(4102444800L);
        config.setSyncUrl("http://api.adsdk.example/" + path);
        config.setBatchSize(batchSize);
        return config;
    }

    private static boolean rowsAre(String sql, String... rows) {
        return SdkRig.rows(sql).equals(Arrays.asList(rows));
    }

    @Test
    public void trackedRequestIsSyncedOrRetriedTenTimesThenFailed() throws Exception {
        EventRecorder.getInstance().reportStart("Game");
        new RedirectRequest("http://api.adsdk.example/ok").send();
        // ggstart ends with tries 9, queued 0 and no sync time, while the redirect row is synced
        // with no retries.
        SdkRig.await("both outcomes", () -> rowsAre("SELECT event, tries, queued, synced_at > 0 FROM eventlog ORDER BY event",
                "ggstart 9 0 0", "redirect 0 0 1"));
        assertEquals(10, SdkRig.requests(server, "/v1.6/1/events").size());
    }

    @Test
    public void deathStarSendsOnlyFullBatchesOnItsTimerAndMarksThemSynced() throws Exception {
        server.stop();
        server = StubServer.start().useAsProxy();
        EventRecorder.getInstance().reportStart("Game");
        EventRecorder.getInstance().reportStop("Game");
        EventRecorder.getInstance().reportFloatAdEvent(EventType.GG_ADCLICK, "float-1711");
        SdkRig.await("three synced rows", () -> rowsAre("SELECT count(*) FROM eventlog WHERE synced_at > 0 AND queued = 0", "3"));
        DeathStar.getInstance().initialize(sync("v1.6/1/deathstar", 4));
        // 1300 ms outlasts the 1 s timer, so a tick has passed with only three rows, below the
        // batch size of 4.
        Thread.sleep(1300);
        assertTrue("no batch below the batch size", SdkRig.requests(server, "/v1.6/1/deathstar").isEmpty());
        // The rows of a sent batch get a new synced_at, so counting the rows at or after this time
        // shows that all four were marked.
        long before = System.currentTimeMillis();
        EventRecorder.getInstance().reportFloatAdEvent(EventType.GG_ADOPEN, "float-1711");
        SdkRig.await("a batch", () -> !SdkRig.requests(server, "/v1.6/1/deathstar").isEmpty());
        SdkRig.await("the batch marked synced", () -> SdkRig.rows("SELECT count(*) FROM eventlog WHERE synced_at >= ?",
                String.valueOf(before)).equals(Arrays.asList("4")));
        JSONArray batch = new JSONArray(new JSONObject(SdkRig.requests(server, "/v1.6/1/deathstar").get(0).body).getString("deathstar"));
        assertEquals(4, batch.length());
        JSONObject first = batch.getJSONObject(0);
        assertEquals("ggstart ggstart 4", first.getString("event") + " " + first.getJSONObject("extras").getString("event")
                + " " + first.getInt("batchsize"));
    }

    @Test
    public void failedBatchIsReleasedAndSentAgainOnTheNextTimer() throws Exception {
        new RedirectRequest("http://api.adsdk.example/ok").send();
        SdkRig.await("a synced row", () -> rowsAre("SELECT queued FROM eventlog", "0"));
        // With a batch size of 1, the lone synced row makes a batch on its own, and that batch
        // fails at /bad.
        DeathStar.getInstance().initialize(sync("bad", 1));
        // More than ten requests to /bad means the failed batch was released and sent again on a
        // later tick.
        SdkRig.await("a second round of tries", () -> SdkRig.requests(server, "/bad").size() > 10);
    }

    @Test
    public void entryWithExtrasThatAreNotJsonLeavesTheRestOfTheBatchSent() throws Exception {
        server.stop();
        server = StubServer.start().useAsProxy();
        EventRecorder.getInstance().reportStart("Game");
        EventRecorder.getInstance().reportStop("Game");
        SdkRig.await("two synced rows", () -> rowsAre("SELECT count(*) FROM eventlog WHERE queued = 0", "2"));
        // The raw insert sets only event, created_at and extras, leaving the other columns at
        // their defaults, and puts text that is not JSON in extras.
        EventDatabase.getInstance().getWritableDatabase().execSQL("INSERT INTO eventlog(event, created_at, extras) VALUES (?, ?, ?)",
                new Object[]{"ggstart", System.currentTimeMillis(), "not json"});
        DeathStar.getInstance().initialize(sync("v1.6/1/deathstar", 3));
        SdkRig.await("a batch", () -> !SdkRig.requests(server, "/v1.6/1/deathstar").isEmpty());
        JSONObject body = new JSONObject(SdkRig.requests(server, "/v1.6/1/deathstar").get(0).body);
        // Three rows fill the batch, but only the two with JSON extras appear in the sent array.
        assertEquals(2, new JSONArray(body.getString("deathstar")).length());
    }
}
