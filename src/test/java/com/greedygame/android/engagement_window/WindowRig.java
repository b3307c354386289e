package com.greedygame.android.engagement_window;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.greedygame.android.SdkRig;
import com.greedygame.android.adhead.FloatAdView;
import com.greedygame.android.adhead.FrameConfigCache;
import com.greedygame.android.adhead.FrameConfigParser;
import com.greedygame.android.adhead.GGAdHeadActivity;
import com.greedygame.android.engagement_window.model.EngagementConfig;
import com.greedygame.android.engagement_window.video.VideoFrameCache;
import com.greedygame.android.logging.Logger;
import com.peltelix.traindrivingsimulator.R;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** Starts the SDK against the stub server as Start does, and opens the window from the float ad. */
public class WindowRig {
    /**
     * The float unit that open() shows and taps.
     */
    public static final String UNIT = "float-1711";
    /**
     * These are static and shared with the tests. startSdk replaces the server and clears the
     * actions.
     */
    public static StubServer server;
    public static Activity host;
    public static final List<String> actions = new ArrayList<>();

    /** A field's value; o is the object, or the class for a static field. */
    public static Object field(Object o, String name) throws Exception {
        // With a Class, the field is static and read with null. getDeclaredField searches only
        // that exact class, not its superclasses.
        Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o instanceof Class ? null : o);
    }

    /** Installs, inits and starts the agent on a fresh host activity; returns once the campaign is ready. */
    public static void startSdk() throws Exception {
        SdkRig.reset();
        actions.clear();
        server = StubServer.start().useAsProxy();
        SdkRig.Calls calls = SdkRig.startAgent();
        assertTrue(calls.calls.contains("available"));
        host = calls.activity;
        // Actions are recorded as "unit:action", e.g. "float-1711:reward".
        calls.agent.setActionListener((unit, action) -> actions.add(unit + ":" + action));
    }

    /** Shows the float ad on the host, taps it and builds the activity it starts. */
    public static ActivityController<GGAdHeadActivity> open() {
        FloatAdView ad = new FloatAdView(host);
        // The ad is attached before showAd. -2 is ViewGroup.LayoutParams.WRAP_CONTENT for both
        // sides.
        host.addContentView(ad, new ViewGroup.LayoutParams(-2, -2));
        ad.showAd(UNIT);
        // The tap goes to the ad's first child. The activity it starts is picked from the shadow,
        // not launched.
        ad.getChildAt(0).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(GGAdHeadActivity.class, intent).setup();
    }

    /** Opens the window on the first of the frames (JSON as in the campaign) as the float ad does. */
    public static ActivityController<GGAdHeadActivity> open(String unit, String frames) throws Exception {
        // The frames are cached under the unit before the window opens, so later frames are found
        // by unit id. An empty array fails at get(0).
        List<EngagementConfig> configs = FrameConfigParser.parseFrames(new JSONArray(frames));
        FrameConfigCache.setFrameConfigs(unit, configs);
        Intent intent = new Intent(host, GGAdHeadActivity.class).putExtra("frames", configs.get(0)).putExtra("unitId", unit);
        return Robolectric.buildActivity(GGAdHeadActivity.class, intent).setup();
    }

    /** The fragment shown in the window's container. */
    public static Fragment frame(Activity a) {
        return a.getFragmentManager().findFragmentById(R.id.container);
    }

    /** Idles the main looper in small steps, giving background threads time, until the condition holds. */
    public static void until(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of 20 ms looper time plus a 10 ms sleep: 10 s of looper time, and at
        // least 5 s of real time, before timing out.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            // The condition is checked only after an idle, so even a condition that already holds
            // advances the looper by 20 ms.
            if (condition.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** Waits for a request whose path contains path and whose query or body contains text. */
    public static void request(String method, String path, String text) throws Exception {
        // The query and body are joined as strings. A null one joins as the text "null".
        until(() -> server.requests().stream().anyMatch(r -> r.method.equals(method) && r.path.contains(path)
                && (r.query + r.body).contains(text)));
    }

    /** Calls a method of the shown web frame's "GGAndroid" bridge, as its page would, and runs what it posts. */
    public static Object js(Activity a, String name, Object... args) throws Exception {
        // Uses the bridge of the first WebView found in the shown frame's view.
        Object bridge = shadowOf(find(frame(a).getView(), WebView.class)).getJavascriptInterface("GGAndroid");
        for (Method m : bridge.getClass().getMethods()) {
            // Matched by name and argument count only, so the first overload with that count wins.
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                // Needed when the bridge's class itself is not public, or invoke would be refused.
                m.setAccessible(true);
                Object result = m.invoke(bridge, args);
                // Runs what the bridge posted to the main thread before returning.
                shadowOf(Looper.getMainLooper()).idle();
                return result;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The first view of the type in the tree, depth first. */
    public static <T extends View> T find(View v, Class<T> type) {
        // Depth first, checking the view itself before its children. Returns null when nothing
        // matches.
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The number of requests whose query or body contains text. */
    public static long count(String text) {
        return server.requests().stream().filter(r -> (r.query + r.body).contains(text)).count();
    }

    /** Stops what would run on into the next test: the server, the network queue, the sync timer, beacons, video polls. */
    public static void stop() throws Exception {
        server.stop();
        Logger.getInstance().setDebugEnabled(false);
        // Each cached video frame's poll runs on its own looper. Quitting that looper ends the
        // poll's thread; a frame that never polled has a null handler.
        for (Object frame : ((Map<?, ?>) field(VideoFrameCache.class, "cache")).values()) {
            Handler poll = (Handler) field(field(frame, "videoView"), "timerHandler");
            if (poll != null) poll.getLooper().quit();
        }
        // Reset comes last, after everything that could still post has been stopped.
        SdkRig.reset();
    }
}
