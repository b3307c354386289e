// Stand-in for the Rajawali 3D engine's Plane primitive; a w by h rectangle in the x-y plane,
// centred on the origin. It draws nothing.
package org.rajawali3d.primitives;

import org.rajawali3d.Object3D;

public class Plane extends Object3D {
    private final float width, height;

    public Plane(float width, float height, int segmentsW, int segmentsH) {
        this.width = width;
        this.height = height;
        float w = width / 2, h = height / 2;
        // Segment counts are ignored: always one quad.
        vertices = new float[] {-w, h, 0, w, h, 0, w, -h, 0, -w, -h, 0};
        indices = new int[] {0, 2, 1, 0, 3, 2};
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
