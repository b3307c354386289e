// Stand-in for the Rajawali 3D engine's Object3D (obfuscated names as the game calls them); it
// keeps the state the game sets and reads back, it draws nothing.
package org.rajawali3d;

import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.math.vector.Vector3;

public class d_2 {
    private double x, y, z;
    private double rotX, rotY, rotZ;
    private double scaleX = 1, scaleY = 1, scaleZ = 1;
    private boolean visible = true;
    private boolean doubleSided;
    private boolean transparent;
    private int color;
    private org.rajawali3d.f.b_2 material;
    private final List<d_2> children = new ArrayList<d_2>();
    // geometry: x,y,z per vertex and three vertex indices per triangle
    protected float[] vertices = new float[0];
    protected int[] indices = new int[0];

    /** setMaterial */
    public void a(org.rajawali3d.f.b_2 material) {
        this.material = material;
    }

    /** setPosition */
    public void a(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** setPosition */
    public void a(Vector3 position) {
        a(position.x, position.y, position.z);
    }

    /** setZ */
    public void a(double z) {
        this.z = z;
    }

    /** setRotation, in degrees */
    public void b(double rotX, double rotY, double rotZ) {
        this.rotX = rotX;
        this.rotY = rotY;
        this.rotZ = rotZ;
    }

    /** setScale */
    public void b(double scale) {
        d(scale, scale, scale);
    }

    /** setDoubleSided */
    public void b(boolean doubleSided) {
        this.doubleSided = doubleSided;
    }

    /** addChild */
    public void b(d_2 child) {
        children.add(child);
    }

    /** setTransparent */
    public void c(boolean transparent) {
        this.transparent = transparent;
    }

    /** setColor */
    public void c(int color) {
        this.color = color;
    }

    /** getPosition: a copy */
    public Vector3 c() {
        return new Vector3(x, y, z);
    }

    /** clone(copyMaterial): position, rotation, scale, flags, geometry, children and material */
    public d_2 d(boolean copyMaterial) {
        d_2 copy = new d_2();
        copy.a(x, y, z);
        copy.b(rotX, rotY, rotZ);
        copy.d(scaleX, scaleY, scaleZ);
        copy.visible = visible;
        copy.doubleSided = doubleSided;
        copy.transparent = transparent;
        copy.color = color;
        copy.vertices = vertices;
        copy.indices = indices;
        if (copyMaterial) {
            copy.material = material;
        }
        for (d_2 child : children) {
            copy.b(child.d(copyMaterial));
        }
        return copy;
    }

    /** setScale(x, y, z) */
    public void d(double scaleX, double scaleY, double scaleZ) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.scaleZ = scaleZ;
    }

    /** setVisible */
    public void e(boolean visible) {
        this.visible = visible;
    }

    /** getZ */
    public double f() {
        return z;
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

    public boolean isVisible() {
        return visible;
    }

    public int getColor() {
        return color;
    }

    public org.rajawali3d.f.b_2 getMaterial() {
        return material;
    }

    public List<d_2> getChildren() {
        return children;
    }
}
