/*
 * Test helpers that let each SDK test begin from an empty SDK, run against a stub ad server, and
 * wait for work done on other threads. reset uses reflection to clear the static fields of a fixed
 * list of SDK classes and to stop the live Volley queue and beacons first. serve copies the stub
 * data, applies per-test overrides and starts the server on that copy as the proxy. startAgent
 * drives the agent through install, init and startSession on a fresh activity and returns the
 * Calls listener once it reports available or unavailable. await is the shared wait loop the other
 * helpers and tests use.
 */
package com.greedygame.android;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import com.android.volley.RequestQueue;
import com.greedygame.android.agent.AdAgent;
import com.greedygame.android.beacon.BeaconManager;
import com.greedygame.android.agent.AgentListener;
import com.greedygame.android.logging.Logger;
import com.greedygame.android.query.EventDatabase;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import stubserver.StubServer;

/** Shared by the SDK tests: clears the SDK's static state, serves campaigns, waits for deliveries. */
public final class SdkRig {
    /**
     * Classes, relative to the SDK's base package, whose non-final static fields reset clears; a
     * static field in a class not listed here survives between tests.
     */
    private static final String[] HOLDERS = {"agent.AgentContext", "agent.AdAgent", "query.EventDatabase",
            "core2.UnitManager", "query.DeathStar", "network.VolleyManager", "beacon.BeaconManager",
            "tracking.PrefsStore", "core2.CommandHandler", "core.DeviceInfo", "core.AppInfo",
            "core2.PermissionManager", "tracking.EventRecorder", "adhead.BannerCache", "logging.Logger",
            "engagement_window.web.WebFrameFactory", "engagement_window.video.VideoFrameCache"};
    /**
     * Root of the stub data, resolved against the working directory the tests run in.
     */
    private static final Path DATA = Paths.get("stubs/data");

    private SdkRig() {
    }

    /** Forgets every singleton, cache and flag the SDK keeps, as a new process would. */
    public static void reset() throws Exception {
        // File logging is turned off by hand because the loop below skips fields of Logger type,
        // so the Logger instance itself is kept across resets.
        Logger.getInstance().setFileLogging(false);
        // The queue's requests are cancelled and its threads stopped before the static reference
        // is dropped, so responses from an earlier test cannot be delivered into the state of the
        // next one.
        Object volley = get("network.VolleyManager", "instance");
        if (volley != null) {
            Field f = volley.getClass().getDeclaredField("requestQueue");
            f.setAccessible(true);
            RequestQueue queue = (RequestQueue) f.get(volley);
            queue.cancelAll(request -> true);
            queue.stop();
        }
        // The flag is cleared on the live instance itself, because the loop below only drops the
        // static reference to it.
        Object deathStar = get("query.DeathStar", "instance");
        if (deathStar != null) set(deathStar, "initialized", false);
        Object beacons = get("beacon.BeaconManager", "instance");
        if (beacons != null) ((BeaconManager) beacons).stopAll();
        // Each static field is set to its zero value by type: booleans to false, ints and longs to
        // 0, and other references to null.
        for (String name : HOLDERS) {
            for (Field f : Class.forName("com.greedygame.android." + name).getDeclaredFields()) {
                int m = f.getModifiers();
                // Final statics and instance fields are skipped.
                if (!Modifier.isStatic(m) || Modifier.isFinal(m)) continue;
                f.setAccessible(true);
                Class<?> t = f.getType();
                if (t == boolean.class) f.set(null, false);
                else if (t == int.class) f.set(null, 0);
                else if (t == long.class) f.set(null, 0L);
                else if (Map.class.isAssignableFrom(t)) ((Map<?, ?>) f.get(null)).clear();
                else if (t != Logger.class) f.set(null, null);
            }
        }
        // This cache's class is not in HOLDERS, so its field is nulled on its own.
        Field f = Class.forName("com.greedygame.android.adhead.FrameConfigCache").getDeclaredField("frameConfigsByUnit");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Reads a static field of an SDK class by reflection; the result is null when that singleton
     * has not been created yet.
     */
    private static Object get(String holder, String field) throws Exception {
        Field f = Class.forName("com.greedygame.android." + holder).getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void set(Object target, String field, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** The stub campaign (stubs/data/api.adsdk.example/v1.6/init.json), to change and serve. */
    public static JSONObject campaign() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(DATA.resolve("api.adsdk.example/v1.6/init.json")),
                StandardCharsets.UTF_8));
    }

    /**
     * Starts the stub server as the proxy, on a copy of stubs/data where each given path of the ad
     * host gets the content that follows it (null deletes the file).
     */
    public static StubServer serve(String... pathsAndContents) throws Exception {
        // A fresh temp directory per call, so one test's overrides never change the shared stub
        // data.
        Path dir = Files.createTempDirectory("stubs");
        // Files.walk yields each directory before its contents, so a target directory always
        // exists by the time a file is copied into it.
        try (Stream<Path> files = Files.walk(DATA)) {
            for (Path p : files.collect(Collectors.toList())) {
                // The path relative to the data root is rebuilt under the copy, keeping the same
                // layout.
                Path t = dir.resolve(DATA.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(t);
                else Files.copy(p, t);
            }
        }
        // Arguments come in pairs: serve("v1.6/init.json", "{}") replaces that file under the ad
        // host's directory with "{}".
        for (int i = 0; i < pathsAndContents.length; i += 2) {
            Path t = dir.resolve("api.adsdk.example/" + pathsAndContents[i]);
            // Parent directories are created so that a pair can add a file at a new path.
            Files.createDirectories(t.getParent());
            // Files.delete throws if the path does not exist, so a null content only works for a
            // file that the stub data actually has.
            if (pathsAndContents[i + 1] == null) Files.delete(t);
            else Files.write(t, pathsAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        // The data directory is passed to the server through this property only while start runs,
        // and it is cleared even when start throws, so it cannot leak into a later start.
        System.setProperty("stubs.data", dir.toString());
        try {
            return StubServer.start().useAsProxy();
        } finally {
            System.clearProperty("stubs.data");
        }
    }

    /** The requests the server got whose path starts with the prefix. */
    public static List<StubServer.Request> requests(StubServer server, String prefix) {
        // Requests are kept in the order the server lists them, so tests can pick them by index.
        List<StubServer.Request> found = new ArrayList<StubServer.Request>();
        for (StubServer.Request r : server.requests()) {
            if (r.path.startsWith(prefix)) found.add(r);
        }
        return found;
    }

    /** Rows of an eventlog query, each as its columns joined by spaces. */
    public static List<String> rows(String sql, String... args) {
        List<String> rows = new ArrayList<String>();
        // Args bind to the query's ? placeholders in order; the cursor is closed when the loop
        // ends.
        try (Cursor c = EventDatabase.getInstance().getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                // A row with columns 7, "x" and a SQL null becomes "7 x null", because appending a
                // null String writes "null".
                for (int i = 0; i < c.getColumnCount(); i++) row.append(i == 0 ? "" : " ").append(c.getString(i));
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /** Idles the main looper in small steps, letting Volley's threads deliver, until cond holds. */
    public static void await(String what, BooleanSupplier cond) throws InterruptedException {
        // Twenty seconds is the limit on the wait; the condition is checked before each step, so a
        // condition that already holds returns at once.
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            // The timeout is asserted before any idling, so a timeout fails the test with the
            // description instead of hanging.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Posted main-thread callbacks run here; the short sleep gives background threads time
            // to post their results.
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }

    /** Installs, inits and starts the agent on a new activity as Start does, then awaits its verdict. */
    public static Calls startAgent() throws InterruptedException {
        // The Calls object is both the listener given to install and the holder of the activity
        // and agent that the caller gets back.
        Calls calls = new Calls();
        calls.activity = Robolectric.buildActivity(Activity.class).setup().get();
        calls.agent = AdAgent.install(calls.activity, calls);
        calls.agent.init(calls.activity, false);
        calls.agent.startSession();
        await("the campaign", calls::done);
        return calls;
    }

    /** Records the agent's calls: available, unavailable, progress N, permissions [...]. */
    public static class Calls implements AgentListener {
        /**
         * Entries are added in the order the agent calls back, so tests can compare the whole list
         * with an expected sequence.
         */
        public final List<String> calls = new ArrayList<String>();
        public Activity activity;
        public AdAgent agent;

        public void onAvailable() {
            calls.add("available");
        }

        public void onUnavailable() {
            calls.add("unavailable");
        }

        public void onProgress(int percent) {
            calls.add("progress " + percent);
        }

        public void onPermissionsUnavailable(ArrayList<String> permissions) {
            calls.add("permissions " + permissions);
        }

        /**
         * Becomes true once either final outcome has been recorded, whatever the progress calls
         * before it.
         */
        public boolean done() {
            return calls.contains("available") || calls.contains("unavailable");
        }
    }
}
