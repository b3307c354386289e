// Stand-in for the Rajawali 3D engine's texture base type, common to the two textures; it keeps the
// texture's name and Bitmap, it uploads nothing.
package org.rajawali3d.materials.textures;

import android.graphics.Bitmap;

public abstract class ATexture {
    private final String name;
    private Bitmap bitmap;

    protected ATexture(String name, Bitmap bitmap) {
        this.name = name;
        this.bitmap = bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
