// Stand-in for the Rajawali 3D engine's AlphaMapTexture (obfuscated name as the game calls it).
package org.rajawali3d.f.d;

import android.graphics.Bitmap;

public class e extends ATexture {
    public e(String name, Bitmap bitmap) {
        super(name, bitmap);
    }
}
