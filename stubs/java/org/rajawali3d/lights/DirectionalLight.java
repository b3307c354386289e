// Stand-in for the Rajawali 3D engine's DirectionalLight; it keeps direction, colour and power, it
// lights nothing.
package org.rajawali3d.lights;

public class DirectionalLight {
    private final double[] direction;
    private final float[] color = {1f, 1f, 1f};
    private float power = 1f;

    public DirectionalLight(double x, double y, double z) {
        direction = new double[] {x, y, z};
    }

    public void setColor(float r, float g, float b) {
        color[0] = r;
        color[1] = g;
        color[2] = b;
    }

    public void setPower(float power) {
        this.power = power;
    }

    public float[] getColor() {
        return color;
    }
}
