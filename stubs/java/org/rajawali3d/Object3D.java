// Stand-in for the Rajawali 3D engine's Object3D; it keeps the state the game sets and reads back,
// it draws nothing.
package org.rajawali3d;

import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.materials.Material;
import org.rajawali3d.math.vector.Vector3;

/**
 * Geometry is kept in plain vertices and indices arrays that subclasses fill directly, unlike the
 * engine, which holds it in Geometry3D buffers.
 */
public class Object3D {
    private double x, y, z;
    private double rotX, rotY, rotZ;
    private double scaleX = 1, scaleY = 1, scaleZ = 1;
    private boolean visible = true;
    private boolean doubleSided;
    private boolean transparent;
    private int color;
    private Material material;
    private final List<Object3D> children = new ArrayList<Object3D>();
    // geometry: x,y,z per vertex and three vertex indices per triangle
    protected float[] vertices = new float[0];
    protected int[] indices = new int[0];

    public void setMaterial(Material material) {
        this.material = material;
    }

    public void setPosition(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPosition(Vector3 position) {
        setPosition(position.x, position.y, position.z);
    }

    public void setZ(double z) {
        this.z = z;
    }

    /** in degrees */
    public void setRotation(double rotX, double rotY, double rotZ) {
        this.rotX = rotX;
        this.rotY = rotY;
        this.rotZ = rotZ;
    }

    public void setScale(double scale) {
        setScale(scale, scale, scale);
    }

    public void setDoubleSided(boolean doubleSided) {
        this.doubleSided = doubleSided;
    }

    public void addChild(Object3D child) {
        children.add(child);
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** a copy */
    public Vector3 getPosition() {
        // The engine returns the object's own position vector, so writing to it moves the object;
        // writing to this copy moves nothing.
        return new Vector3(x, y, z);
    }

    /** position, rotation, scale, flags, geometry, children and material */
    public Object3D clone(boolean copyMaterial) {
        Object3D copy = new Object3D();
        copy.setPosition(x, y, z);
        copy.setRotation(rotX, rotY, rotZ);
        copy.setScale(scaleX, scaleY, scaleZ);
        copy.visible = visible;
        copy.doubleSided = doubleSided;
        copy.transparent = transparent;
        copy.color = color;
        copy.vertices = vertices;
        copy.indices = indices;
        if (copyMaterial) {
            copy.material = material;
        }
        for (Object3D child : children) {
            copy.addChild(child.clone(copyMaterial));
        }
        return copy;
    }

    public void setScale(double scaleX, double scaleY, double scaleZ) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.scaleZ = scaleZ;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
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

    public Material getMaterial() {
        return material;
    }

    public List<Object3D> getChildren() {
        return children;
    }
}
