// Stand-in for the Rajawali 3D engine's Texture (obfuscated name as the game calls it).
package org.rajawali3d.f.d;

import android.graphics.Bitmap;

public class i extends ATexture {
    public i(String name, Bitmap bitmap) {
        super(name, bitmap);
    }
}
