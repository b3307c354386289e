// Stand-in for the Rajawali 3D engine's renderer (obfuscated names as the game calls them); it
// keeps the scene, camera and texture manager and is driven by surface.RajawaliSurfaceView, it
// draws nothing.
package org.rajawali3d.j;

import android.content.Context;

import org.rajawali3d.cameras.Camera;
import org.rajawali3d.f.d.TextureManager;
import org.rajawali3d.scene.Scene;

public abstract class b {
    private final Context context;
    private final Scene scene = new Scene();
    private final Camera camera = new Camera();
    private final TextureManager textureManager = new TextureManager();
    private boolean sceneInitialized;

    public b(Context context) {
        this.context = context;
    }

    /** initScene: builds the scene, once, before the first frame */
    protected abstract void a();

    /** onRender: called every frame */
    public void a(long elapsedRealtime, double deltaTime) {
    }

    /** The render thread's entry: initScene the first time, then onRender. */
    public void onRenderFrame(long elapsedRealtime, double deltaTime) {
        if (!sceneInitialized) {
            sceneInitialized = true;
            a();
        }
        a(elapsedRealtime, deltaTime);
    }

    /** getCurrentScene */
    public Scene p() {
        return scene;
    }

    /** getCurrentCamera */
    public Camera o() {
        return camera;
    }

    public Camera getCurrentCamera() {
        return camera;
    }

    /** getTextureManager */
    public TextureManager f() {
        return textureManager;
    }

    /** getContext */
    public Context e() {
        return context;
    }
}
