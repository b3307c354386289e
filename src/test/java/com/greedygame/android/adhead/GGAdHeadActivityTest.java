/*
 * Tests the engagement window activity, GGAdHeadActivity, as the float ad opens it. Each test
 * opens the activity for a unit whose frames are given as JSON, then checks the style values
 * applied to it: the container box, background alpha, requested orientation, and which close
 * controls exist. One test also swaps in a frame with no type, and another posts events to the
 * server on open and close. Setup and teardown start and stop the SDK through the window helpers.
 */
package com.greedygame.android.adhead;

import static com.greedygame.android.engagement_window.WindowRig.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.greedygame.android.engagement_window.CloseButtonView;
import com.greedygame.android.engagement_window.EngagementFrame;
import com.greedygame.android.engagement_window.web.EngagementFragment;
import com.peltelix.traindrivingsimulator.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The screen is 1024 by 512 dp in landscape, and at default density one dp is one pixel, so the
 * expected boxes below are in screen pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h512dp-land")
public class GGAdHeadActivityTest {
    @Before
    public void setUp() throws Exception {
        startSdk();
    }

    @After
    public void tearDown() throws Exception {
        stop();
    }

    /**
     * Bounds of the frame's container relative to its parent, which are the numbers the style
     * percentages produce.
     */
    private static Rect box(GGAdHeadActivity a) {
        View c = ((EngagementFrame) a.findViewById(R.id.engagement_frame)).getContainer();
        return new Rect(c.getLeft(), c.getTop(), c.getRight(), c.getBottom());
    }

    /** The float ad opens the entry frame in its style; the close button, Back and a tap outside close it. */
    @Test
    public void floatAdOpensTheEntryFrameInItsStyleAndCloseButtonBackOrOutsideTapClosesIt() throws Exception {
        ActivityController<GGAdHeadActivity> c = open();
        GGAdHeadActivity a = c.get();
        View frame = a.findViewById(R.id.engagement_frame);
        assertTrue(frame(a) instanceof EngagementFragment);
        // Alpha 0x99 is 153, which is 60% of 255.
        assertEquals(0x99000000, ((ColorDrawable) frame.getBackground()).getColor());
        // The box matches 5% margins truncated to whole pixels: 0.05 × 1024 = 51.2 gives 51 and
        // 1024 − 51 = 973, while 0.05 × 512 = 25.6 gives 25 and 512 − 25 = 487.
        assertEquals(new Rect(51, 25, 973, 487), box(a));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, a.getRequestedOrientation());
        request("POST", "/events", "\"gg_adopen\"");
        find(frame, CloseButtonView.class).performClick();
        assertTrue(a.isFinishing());
        // The activity is driven through pause, stop and destroy before the close event is
        // checked.
        c.pause().stop().destroy();
        request("POST", "/events", "\"gg_adclose\"");

        GGAdHeadActivity b = open().get();
        // Both key down and key up are dispatched, as a real Back press would send them.
        b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(b.isFinishing());
        GGAdHeadActivity d = open().get();
        // A tap on the frame outside the container closes the window when the style allows it.
        d.findViewById(R.id.engagement_frame).performClick();
        assertTrue(d.isFinishing());
    }

    /** The style's keys reach the window: each margin on its own side, opacity, orientation, no close button or outside tap. */
    @Test
    public void frameStyleSetsMarginsOpacityOrientationAndCloseControls() throws Exception {
        GGAdHeadActivity a = open("float-s", "[{id:'s',type:'web',url:'http://api.adsdk.example/pages/s.html',style:{"
                + "margin_left:10,margin_top:20,margin_right:0,margin_bottom:0,opacity:0.5,orientation:'port',"
                + "cross_button:false,outside_close:false}}]").get();
        View frame = a.findViewById(R.id.engagement_frame);
        // Margins are percentages of the matching screen side: 10% of 1024 is 102.4 and 20% of 512
        // is 102.4, both truncated to 102; zero right and bottom margins reach the screen edges.
        assertEquals(new Rect(102, 102, 1024, 512), box(a));
        // Opacity 0.5 gives alpha 127 (0x7F), since 0.5 × 255 = 127.5 is truncated.
        assertEquals(0x7F000000, ((ColorDrawable) frame.getBackground()).getColor());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, a.getRequestedOrientation());
        assertNull(find(frame, CloseButtonView.class));
        frame.performClick();
        assertFalse(a.isFinishing());
    }

    /** A size other than 100 by 100 sets the container's width and height as percentages of the screen. */
    @Test
    public void frameStyleSizeSetsTheContainerSize() throws Exception {
        GGAdHeadActivity a = open("float-z", "[{id:'z',type:'web',url:'http://api.adsdk.example/pages/z.html',style:{"
                + "width:60,height:70,margin_left:10,margin_top:20,margin_right:5,margin_bottom:5}}]").get();
        // Size comes from width and height, not from the right and bottom margins: 0.6 × 1024 =
        // 614.4 gives 102 + 614 = 716, and 0.7 × 512 = 358.4 gives 102 + 358 = 460.
        assertEquals(new Rect(102, 102, 716, 460), box(a));
    }

    /** A next frame of neither video nor web type is shown in a new web fragment, on top of a kept frame. */
    @Test
    public void nextFrameOfAnotherTypeIsShownInANewWebFragment() throws Exception {
        GGAdHeadActivity a = open("float-t", "[{id:'a',type:'web',url:'http://api.adsdk.example/pages/a.html',clear_history:false},"
                + "{id:'b',type:'web',url:'http://api.adsdk.example/pages/b.html'}]").get();
        Object first = frame(a);
        // withType(null) takes away frame b's type, which is the case the window has to handle
        // with a web fragment.
        a.setFrameConfig(FrameConfigParser.findNextFrame("float-t", "b").withType(null));
        // The fragment change is posted to the main looper, so it only takes effect once the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(frame(a) instanceof EngagementFragment);
        assertNotSame(first, frame(a));
    }
}
