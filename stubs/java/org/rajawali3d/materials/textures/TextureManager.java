// Stand-in for the Rajawali 3D engine's TextureManager; there is no GPU, so a re-upload does
// nothing.
package org.rajawali3d.materials.textures;

public class TextureManager {
    /** Uploads the texture's bitmap again */
    public void replaceTexture(ATexture texture) {
    }
}
