// Stand-in for the Rajawali 3D engine's Camera; a scene object that also keeps its look-at point
// and far plane.
package org.rajawali3d.cameras;

import org.rajawali3d.Object3D;

public class Camera extends Object3D {
    private double lookAtX, lookAtY, lookAtZ;
    private double farPlane = 120;

    public void setLookAt(double x, double y, double z) {
        lookAtX = x;
        lookAtY = y;
        lookAtZ = z;
    }

    public void setFarPlane(double farPlane) {
        this.farPlane = farPlane;
    }
}
