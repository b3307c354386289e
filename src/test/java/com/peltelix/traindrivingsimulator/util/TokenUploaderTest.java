package com.peltelix.traindrivingsimulator.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import stubserver.StubServer;

/** The push token, posted to the stub server as the push backend. */
@RunWith(RobolectricTestRunner.class)
public class TokenUploaderTest {
    @Test
    public void postsAppIdAndTokenAndKeepsTheAnswer() throws Exception {
        StubServer server = StubServer.start();
        TokenUploader sent;
        try {
            sent = upload(server.port());
            assertEquals("tok-1", server.pushToken());
            StubServer.Request post = server.requests().get(0);
            assertEquals("POST /service/storeGCM/publisher", post.method + " " + post.path);
            assertEquals("app_id=8&device_token=tok-1", post.body);
        } finally {
            server.stop();
        }
        // The result is kept on the task, so it is checked after the server has stopped.
        assertEquals(200, sent.statusCode);
        assertEquals(1, sent.responseJson.getInt("success"));
        // the backend cannot be reached: the failure is logged, nothing is kept
        TokenUploader failed = upload(server.port());
        assertEquals(0, failed.statusCode);
        assertNull(failed.responseJson);
    }

    /**
     * Uploads tok-1 as a caller would. DefaultHttpClient ignores the JVM's proxy settings, so the
     * task's fixed URL is pointed at the stub server on 127.0.0.1 (same path).
     */
    static TokenUploader upload(int port) throws Exception {
        TokenUploader task = new TokenUploader(RuntimeEnvironment.getApplication());
        // serverUrl is private; renaming it breaks this test at run time, not at compile time.
        Field url = TokenUploader.class.getDeclaredField("serverUrl");
        url.setAccessible(true);
        // Only the host is swapped; the path stays as the task builds it.
        url.set(task, ((String) url.get(task)).replace("push-backend.example", "127.0.0.1:" + port));
        task.execute("tok-1");
        // Polls for up to 20 s. Idling the main looper lets the work the task posts there run; the
        // status reaches FINISHED only after that.
        for (long end = System.currentTimeMillis() + 20000; task.getStatus() != AsyncTask.Status.FINISHED; Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
        return task;
    }
}
