// Stand-in for the Rajawali 3D engine's AlphaMapTexture.
package org.rajawali3d.materials.textures;

import android.graphics.Bitmap;

public class AlphaMapTexture extends ATexture {
    public AlphaMapTexture(String name, Bitmap bitmap) {
        super(name, bitmap);
    }
}
