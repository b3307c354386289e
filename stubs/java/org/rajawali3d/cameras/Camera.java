// Stand-in for the Rajawali 3D engine's Camera (obfuscated names as the game calls them, and the
// plain setPosition/setLookAt); a scene object that also keeps its look-at point and far plane.
package org.rajawali3d.cameras;

import org.rajawali3d.d_2;

public class Camera extends d_2 {
    private double lookAtX, lookAtY, lookAtZ;
    private double farPlane = 120;

    public void setPosition(double x, double y, double z) {
        a(x, y, z);
    }

    public void setLookAt(double x, double y, double z) {
        lookAtX = x;
        lookAtY = y;
        lookAtZ = z;
    }

    /** setFarPlane */
    public void d(double farPlane) {
        this.farPlane = farPlane;
    }
}
