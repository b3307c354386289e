// Stand-in for the Rajawali 3D engine's Vector3 (a position as x, y, z); it holds three numbers.
package org.rajawali3d.math.vector;

public class Vector3 {
    public double x, y, z;

    public Vector3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
