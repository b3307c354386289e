// Stand-in for the Rajawali 3D engine's TextureManager; there is no GPU, so a re-upload does
// nothing.
package org.rajawali3d.f.d;

public class TextureManager {
    /** replaceTexture: upload the texture's bitmap again */
    public void c(ATexture texture) {
    }
}
