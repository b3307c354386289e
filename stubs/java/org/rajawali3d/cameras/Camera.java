// Stand-in for the Rajawali 3D engine's Camera (its setFarPlane, and the
// plain setPosition/setLookAt); a scene object that also keeps its look-at point and far plane.
package org.rajawali3d.cameras;

import org.rajawali3d.Object3D;

public class Camera extends Object3D {
    private double lookAtX, lookAtY, lookAtZ;
    private double farPlane = 120;

    public void setPosition(double x, double y, double z) {
        super.setPosition(x, y, z);
    }

    public void setLookAt(double x, double y, double z) {
        lookAtX = x;
        lookAtY = y;
        lookAtZ = z;
    }

    /** setFarPlane */
    public void setFarPlane(double farPlane) {
        this.farPlane = farPlane;
    }
}
