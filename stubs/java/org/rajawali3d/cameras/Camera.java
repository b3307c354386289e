// Stand-in for the Rajawali 3D engine's Camera (obfuscated names as the game calls them, and the
// plain setPosition/setLookAt); it keeps position, look-at point and far plane.
package org.rajawali3d.cameras;

public class Camera {
    private double x, y, z;
    private double lookAtX, lookAtY, lookAtZ;
    private double farPlane = 120;

    /** setPosition */
    public void a(double x, double y, double z) {
        setPosition(x, y, z);
    }

    public void setPosition(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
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

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }
}
