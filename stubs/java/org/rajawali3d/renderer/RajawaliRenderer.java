// Stand-in for the Rajawali 3D engine's RajawaliRenderer; it keeps the scene, camera and texture
// manager and is driven by surface.RajawaliSurfaceView, it draws nothing.
package org.rajawali3d.renderer;

import android.content.Context;

import org.rajawali3d.cameras.Camera;
import org.rajawali3d.materials.textures.TextureManager;
import org.rajawali3d.scene.RajawaliScene;

public abstract class RajawaliRenderer {
    private final Context context;
    private final RajawaliScene scene = new RajawaliScene();
    private final Camera camera = new Camera();
    private final TextureManager textureManager = new TextureManager();
    private boolean sceneInitialized;

    public RajawaliRenderer(Context context) {
        this.context = context;
    }

    /** Builds the scene, once, before the first frame */
    protected abstract void initScene();

    /** Called every frame */
    public void onRender(long elapsedRealtime, double deltaTime) {
    }

    /** The render thread's entry: initScene the first time, then onRender. */
    public void onRenderFrame(long elapsedRealtime, double deltaTime) {
        if (!sceneInitialized) {
            sceneInitialized = true;
            initScene();
        }
        onRender(elapsedRealtime, deltaTime);
    }

    public RajawaliScene getCurrentScene() {
        return scene;
    }

    public Camera getCurrentCamera() {
        return camera;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public Context getContext() {
        return context;
    }
}
