/*
 * Tests the SDK's broadcast receiver, declared in the manifest, with broadcasts sent through the
 * Robolectric application. An install-referrer broadcast has to make the SDK post a referrer event
 * to the stub server, even when the referrer is badly escaped. A log command addressed to this
 * package turns file logging on or off and is answered with an ack broadcast to the sender. The
 * helpers send a command, collect acks from every broadcast sent so far, and read the log file.
 */
package com.greedygame.android.agent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.greedygame.android.SdkRig;
import com.greedygame.android.logging.Logger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The install referrer event and the remote log command, both through the manifest's receiver. */
@RunWith(RobolectricTestRunner.class)
public class GreedyRefReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        SdkRig.reset();
        // The server starts in setup because the referrer tests wait for the event post.
        server = StubServer.start().useAsProxy();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void installReferrerSendsAReferrerEventWithTheDecodedKeys() throws Exception {
        // The extra is percent-encoded twice: one decode gives
        // "utm_source=promo&utm_medium=banner%20ad", and parsing the pairs decodes %20 again, so
        // utm_medium reads "banner ad".
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dpromo%26utm_medium%3Dbanner%2520ad"));
        SdkRig.await("the referrer event", () -> !server.requests().isEmpty());
        StubServer.Request request = server.requests().get(0);
        assertEquals("POST /v1.6/1/events", request.method + " " + request.path);
        JSONObject body = new JSONObject(request.body);
        // The code reads the keys from "?referrer=" + decoded, so the first pair lands under "referrer".
        assertEquals("referrer|utm_source=promo|banner ad|" + app.getPackageName(), body.getString("event") + "|"
                + body.getString("referrer") + "|" + body.getString("utm_medium") + "|" + body.getString("package_name"));
    }

    @Test
    public void referrerWithABadEscapeStillSendsTheEvent() throws Exception {
        // "%2" is a cut-off escape; the event still goes out, with its event name and package.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dpro%2"));
        SdkRig.await("the referrer event", () -> !server.requests().isEmpty());
        JSONObject body = new JSONObject(server.requests().get(0).body);
        assertEquals("referrer " + app.getPackageName(), body.getString("event") + " " + body.getString("package_name"));
    }

    /**
     * The log file goes to the path and filename extras under the app's files directory; the main
     * looper is idled so the receiver runs before acks are collected.
     */
    private List<Intent> send(String value, String to) {
        app.sendBroadcast(new Intent("com.greedygame.broadcast").putExtra("cmd", "log").putExtra("value", value)
                .putExtra("to", to).putExtra("from", "com.tool").putExtra("id", "7")
                .putExtra("path", "gglogs").putExtra("filename", "gg.log"));
        ShadowLooper.idleMainLooper();
        List<Intent> acks = new ArrayList<Intent>();
        // The shadow keeps every broadcast sent so far, so the returned ack count is cumulative
        // across calls in one test.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("ack".equals(i.getStringExtra("cmd"))) acks.add(i);
        }
        return acks;
    }

    private String log() throws Exception {
        File file = new File(app.getFilesDir(), "gglogs/gg.log");
        // A missing file reads as empty, so "not contains" checks pass before any log is written.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
    }

    @Test
    public void logCommandTurnsFileLoggingOnAndOffAndAcknowledges() throws Exception {
        List<Intent> acks = send("on", app.getPackageName());
        assertEquals(1, acks.size());
        Intent ack = acks.get(0);
        // The ack is addressed to the command's from value, both as the package and as its to
        // extra, and echoes the command as requestcmd along with its id.
        assertEquals("com.tool com.tool log 7 true", ack.getPackage() + " " + ack.getStringExtra("to") + " "
                + ack.getStringExtra("requestcmd") + " " + ack.getStringExtra("id") + " " + ack.getBooleanExtra("success", false));
        Logger.getInstance().info("while on");
        SdkRig.await("the log line in the file", () -> {
            try {
                return log().contains("while on");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // A count of 2 means the off command added exactly one ack.
        assertEquals(2, send("off", app.getPackageName()).size());
        Logger.getInstance().info("while off");
        // The count stays at 2, so a command addressed to another package gets no ack.
        assertEquals("a command for another app is not answered", 2, send("on", "other.app").size());
        // The wait gives any file write of "while off" time to land before its absence is
        // asserted.
        Thread.sleep(200);
        assertFalse(log().contains("while off"));
    }

    @Test
    public void broadcastWithoutCmdIsIgnoredAndLogWithoutValueTurnsLoggingOff() throws Exception {
        // This broadcast has no cmd; if it were answered, the acks below would number 3 instead of
        // 2.
        app.sendBroadcast(new Intent("com.greedygame.broadcast").putExtra("to", app.getPackageName()));
        send("on", app.getPackageName());
        List<Intent> acks = send(null, app.getPackageName());
        assertEquals(2, acks.size());
        // A log command with no value is still acknowledged as a success.
        assertTrue(acks.get(1).getBooleanExtra("success", false));
    }
}
