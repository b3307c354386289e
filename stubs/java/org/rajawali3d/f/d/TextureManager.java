// Stand-in for the Rajawali 3D engine's TextureManager; there is no GPU, so a re-upload is only
// counted.
package org.rajawali3d.f.d;

public class TextureManager {
    private int replaceCount;

    /** replaceTexture: upload the texture's bitmap again */
    public void c(ATexture texture) {
        replaceCount++;
    }

    public int getReplaceCount() {
        return replaceCount;
    }
}
