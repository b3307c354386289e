/*
 * Hosts the app in a Robolectric test so that another process can drive it one line at a time.
 * main runs the single test through JUnit. The test starts the stub server as proxy, sets media
 * durations and opens Start. Each input line is split into words and passed to command, whose
 * handler returns one reply line; settle then prints broadcasts, new dialogs and started intents,
 * opens the app's own activities and drops finished ones. Activities live in a list whose last
 * entry is the front. Commands move the clock in FRAME steps through advance, and open adds one
 * more FRAME.
 */
package com.peltelix.traindrivingsimulator.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * Runs the game under Robolectric as its host: starts the stub server, builds Start, then reads
 * commands from standard input, one a line, and prints one line for each (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h512dp-land", sdk = 35, shadows = ShadowVideoPlayer.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class Launcher {
    /**
     * Step size in milliseconds for every clock move. For example, "wait 40" idles 16, 16 and then
     * 8 ms.
     */
    private static final long FRAME = 16;

    /** An activity the launcher runs; the last one in the list is the front. */
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        /**
         * Starts true because setup() leaves the activity resumed. This flag makes pause and
         * resume idempotent: pausing twice calls controller.pause only once.
         */
        boolean resumed = true;

        Entry(ActivityController<? extends Activity> controller) {
            this.controller = controller;
        }

        Activity activity() {
            return controller.get();
        }

        void pause() {
            if (resumed) controller.pause();
            resumed = false;
        }

        void resume() {
            if (!resumed) controller.resume();
            resumed = true;
        }
    }

    /**
     * open appends to this list; restart and settle remove from it. front() reads the last
     * element.
     */
    private final List<Entry> stack = new ArrayList<Entry>();
    /**
     * Set only on ACTION_DOWN, so a later move or up carries the same down time as its gesture. A
     * move or up sent before any down uses 0.
     */
    private long downTime;
    /**
     * Remembered so each dialog is printed once, however many times settle runs while it is
     * showing.
     */
    private AlertDialog lastDialog;
    /**
     * Index into the application's list of sent broadcasts; entries below it have already been
     * printed.
     */
    private int broadcastsSeen;

    /**
     * Runs the test through JUnitCore so the Robolectric runner builds the Android environment.
     * Traces of failures go to stderr, and the exit code is 0 only when the test passed.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start().useAsProxy();
        // Display frames come on the clock, as on a device, instead of moving the clock forward.
        ShadowChoreographer.setPaused(true);
        // The duration in milliseconds is 8000 for any source whose text contains ".mp4",
        // otherwise 1000. If reading the source fails, source returns an empty string and the
        // duration falls back to 1000.
        ShadowMediaPlayer.setMediaInfoProvider(
                dataSource -> new ShadowMediaPlayer.MediaInfo(source(dataSource).contains(".mp4") ? 8000 : 1000, 0));
        open(Robolectric.buildActivity(Start.class).setup());
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        // Ends at end of input or on a line that is just "quit". A blank line splits to a single
        // empty word and is skipped.
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty()) continue;
            // A command that throws, such as one with too few words, prints its stack trace and an
            // error line. The loop goes on, but settle is skipped for that line.
            try {
                System.out.println(command(words));
                settle();
            } catch (Throwable e) {
                e.printStackTrace();
                System.out.println("error: " + e);
            }
        }
        System.out.println("bye");
        server.stop();
    }

    private String command(String[] w) throws Exception {
        switch (w[0]) {
            case "wait":
                advance(Long.parseLong(w[1]));
                return "ok wait " + w[1];
            // Each touch advances two frames, so a tap spans 64 ms of clock between the down and
            // the return.
            case "tap":
                touch(MotionEvent.ACTION_DOWN, w);
                touch(MotionEvent.ACTION_UP, w);
                return "ok tap " + w[1] + " " + w[2];
            case "down":
                return touch(MotionEvent.ACTION_DOWN, w);
            case "move":
                return touch(MotionEvent.ACTION_MOVE, w);
            case "up":
                return touch(MotionEvent.ACTION_UP, w);
            case "key":
                if (!w[1].equals("back")) return "error: unknown key " + w[1];
                // Sends back as a down and up pair to the front activity. Whatever the activity
                // does in response, such as finishing, is picked up by the settle that follows.
                front().activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                front().activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                advance(2 * FRAME);
                return "ok key back";
            case "pause":
                front().pause();
                return "ok pause " + name(front());
            case "resume":
                front().resume();
                return "ok resume " + name(front());
            case "restart":
                // Takes the front out before destroying it, so open pushes the rebuilt activity,
                // of the same class and with the same intent, into its place.
                Entry old = stack.remove(stack.size() - 1);
                Intent intent = old.activity().getIntent();
                old.pause();
                old.controller.stop().destroy();
                open(Robolectric.buildActivity(old.activity().getClass(), intent).setup());
                return "ok restart " + name(front());
            case "shot":
                return shot(w[1]);
            case "state":
                return state();
            case "js":
                return js(w);
            case "broadcast":
                // broadcast ACTION [KEY=VALUE...]: as another app or the store would send it
                Intent broadcast = new Intent(w[1]);
                // Each extra is a string split at the first '=', so "a=b=c" gives key "a" and
                // value "b=c". A word without '=' makes substring throw, and the command reports
                // an error.
                for (int i = 2; i < w.length; i++) {
                    broadcast.putExtra(w[i].substring(0, w[i].indexOf('=')), w[i].substring(w[i].indexOf('=') + 1));
                }
                RuntimeEnvironment.getApplication().sendBroadcast(broadcast);
                advance(2 * FRAME);
                return "ok broadcast " + w[1];
            default:
                return "error: unknown command " + w[0];
        }
    }

    /** Advances the clock in frame steps, letting background threads deliver between steps. */
    private void advance(long ms) throws InterruptedException {
        // done grows by FRAME each step, so the last step idles only the remainder. A wait of 0
        // runs no step.
        for (long done = 0; done < ms; done += FRAME) {
            ShadowLooper.idleMainLooper(Math.min(FRAME, ms - done), TimeUnit.MILLISECONDS);
            // The short real sleep lets background threads post their results before the next step
            // drains the looper.
            Thread.sleep(1);
            settle();
        }
    }

    /** Dispatches one touch, then runs two frames so the game has taken it before the next command. */
    private String touch(int action, String[] w) throws InterruptedException {
        float x = Float.parseFloat(w[1]);
        float y = Float.parseFloat(w[2]);
        // Robolectric's clock, so event times follow the simulated time that advance moves.
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) downTime = now;
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        boolean handled = front().activity().dispatchTouchEvent(event);
        // The event is recycled right after dispatch; the activity gets it only for the duration
        // of the call.
        event.recycle();
        advance(2 * FRAME);
        return "ok " + w[0] + " " + w[1] + " " + w[2] + " handled=" + handled;
    }

    private String shot(String file) throws Exception {
        Activity activity = front().activity();
        Bitmap bitmap;
        // For Start the image is the HUD layer's first texture bitmap, not the window. Before that
        // layer exists the command returns an error.
        if (activity instanceof Start) {
            HudRenderer hud = ((Start) activity).renderer.extraLayer;
            if (hud == null) return "error: the HUD is not loaded yet";
            bitmap = hud.textureBitmaps[0];
        } else {
            View decor = activity.getWindow().getDecorView();
            // A decor view of width or height 0, such as one never laid out, makes createBitmap
            // throw.
            bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "ok shot " + file + " " + bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    /**
     * Calls a method of the front window's JavaScript bridge as the page's script would, since
     * Robolectric's WebView runs no script: js METHOD [ARG...].
     */
    private String js(String[] w) throws Exception {
        // Uses the first WebView found depth first under the decor view. Arguments are passed as
        // strings.
        WebView webView = find(front().activity().getWindow().getDecorView(), WebView.class);
        if (webView == null) return "error: no web view";
        Object bridge = shadowOf(webView).getJavascriptInterface("GGAndroid");
        Object[] args = Arrays.copyOfRange(w, 2, w.length);
        for (Method method : bridge.getClass().getMethods()) {
            // Matches by name and argument count only, taking the first such public method that
            // getMethods lists.
            if (method.getName().equals(w[1]) && method.getParameterTypes().length == args.length) {
                method.setAccessible(true);
                Object result = method.invoke(bridge, args);
                advance(2 * FRAME);
                return "ok js " + w[1] + (result == null ? "" : " = " + result);
            }
        }
        return "error: no bridge method " + w[1];
    }

    /**
     * Pre-order depth-first search that returns the view itself if it matches, else the first
     * match among its children in index order, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private String state() {
        Start start = null;
        // The loop keeps the last Start in the list, which need not be the front entry.
        for (Entry entry : stack) {
            if (entry.activity() instanceof Start) start = (Start) entry.activity();
        }
        if (start == null) return "error: no Start activity";
        TrackRenderer r = start.renderer;
        TrackState s = r.state;
        // Locale.US keeps the decimal point as '.' whatever the host's locale is.
        return String.format(Locale.US, "screen=%d mission=%d challenges=%d route=%d train=%d speedStep=%.2f"
                        + " position=%.1f stop=%d score=%d dropped=%d horn=%d fail=%d sound=%b music=%b adAvailable=%b",
                SoundPlayer.currentIndex, r.missionIndex, r.challengesDone, s.trackIndex, s.trainIndex, SoundPlayer.speedStep,
                r.position, s.stopIndex, s.picked, s.dropped, s.hornCount, s.failState, SoundPlayer.soundEnabled,
                SoundPlayer.musicEnabled, AdAvailabilityListener.adAvailable);
    }

    /** Runs what is due, starts the app's own activities the app asked for, drops finished ones. */
    private void settle() {
        // Runs first so work posted by the last command has run before its effects are reported.
        ShadowLooper.idleMainLooper();
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (; broadcastsSeen < broadcasts.size(); broadcastsSeen++) {
            Intent sent = broadcasts.get(broadcastsSeen);
            System.out.println("broadcast: " + sent.getAction() + " " + sent.getExtras());
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            System.out.println("dialog: " + shadowOf(dialog).getTitle());
        }
        Intent intent;
        // getNextStartedActivity takes each intent off the queue, so the loop drains every start
        // requested so far. An intent for another package is printed only.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println(describe(intent));
            ComponentName component = intent.getComponent();
            if (component != null && component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                try {
                    Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
                    // The current front is paused before the new activity is set up and pushed, as
                    // on a device when another activity comes forward.
                    if (!stack.isEmpty()) front().pause();
                    open(Robolectric.buildActivity(cls, intent).setup());
                } catch (ClassNotFoundException e) {
                    System.out.println("error: " + e);
                }
            }
        }
        // Uses the iterator for removal, so a finished entry anywhere in the list is dropped
        // without breaking the loop.
        for (Iterator<Entry> it = stack.iterator(); it.hasNext(); ) {
            Entry entry = it.next();
            if (entry.activity().isFinishing()) {
                boolean wasFront = entry == front();
                it.remove();
                // Pauses first so stop and destroy follow a paused activity. pause does nothing if
                // the entry was already paused.
                entry.pause();
                entry.controller.stop().destroy();
                System.out.println("finished: " + name(entry));
                // The new front is resumed only if the finished entry was the front. A finished
                // entry lower in the list leaves the front as it was.
                if (wasFront && !stack.isEmpty()) {
                    front().resume();
                    System.out.println("front: " + name(front()));
                } else if (stack.isEmpty()) {
                    System.out.println("front: none");
                }
            }
        }
    }

    private void open(ActivityController<? extends Activity> controller) {
        // Runs one frame of the main looper before reporting window focus and pushing the entry.
        // After that the new activity is front.
        ShadowLooper.idleMainLooper(FRAME, TimeUnit.MILLISECONDS);
        controller.windowFocusChanged(true);
        stack.add(new Entry(controller));
        System.out.println("front: " + name(front()));
    }

    private Entry front() {
        // With an empty list every command that needs an activity throws here, and run reports the
        // error.
        if (stack.isEmpty()) throw new IllegalStateException("no activity");
        return stack.get(stack.size() - 1);
    }

    private static String name(Entry entry) {
        return entry.activity().getClass().getSimpleName();
    }

    private static String describe(Intent intent) {
        StringBuilder b = new StringBuilder("intent:");
        if (intent.getAction() != null) b.append(" act=").append(intent.getAction());
        if (intent.getDataString() != null) b.append(" dat=").append(intent.getDataString());
        if (intent.getComponent() != null) b.append(" cmp=").append(intent.getComponent().getClassName());
        // Extras appear as their sorted key names only, without their values.
        if (intent.getExtras() != null) b.append(" extras=").append(new TreeSet<String>(intent.getExtras().keySet()));
        return b.toString();
    }

    /** The data source's text (a path, a URI or a resource); DataSource does not show it otherwise. */
    private static String source(DataSource dataSource) {
        // Reads the private field named "dataSource" by reflection. Any reflective failure gives
        // "".
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return String.valueOf(field.get(dataSource));
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }
}
