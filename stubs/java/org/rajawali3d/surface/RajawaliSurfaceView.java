// Stand-in for the Rajawali 3D engine's RajawaliSurfaceView; like the engine's render thread it
// drives the renderer about 60 times a second while resumed (here on the main looper), it draws
// nothing.
package org.rajawali3d.surface;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import org.rajawali3d.renderer.RajawaliRenderer;

/**
 * Frames start only once both setSurfaceRenderer and onResume have run, in either order; unlike
 * the engine's GL thread, each frame is posted 16 ms after the previous one finishes.
 */
public class RajawaliSurfaceView extends View {
    private static final long FRAME_MILLIS = 16;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RajawaliRenderer renderer;
    private boolean resumed;
    private long lastFrame;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.elapsedRealtime();
            double deltaTime = (now - lastFrame) / 1000.0;
            lastFrame = now;
            renderer.onRenderFrame(now, deltaTime);
            if (resumed) {
                handler.postDelayed(this, FRAME_MILLIS);
            }
        }
    };

    public RajawaliSurfaceView(Context context) {
        super(context);
    }

    public RajawaliSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSurfaceRenderer(RajawaliRenderer renderer) {
        this.renderer = renderer;
        startRendering();
    }

    public void onResume() {
        resumed = true;
        startRendering();
    }

    public void onPause() {
        resumed = false;
        handler.removeCallbacks(frame);
    }

    private void startRendering() {
        if (renderer != null && resumed) {
            handler.removeCallbacks(frame);
            lastFrame = SystemClock.elapsedRealtime();
            handler.post(frame);
        }
    }
}
