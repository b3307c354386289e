// Stand-in for the Rajawali 3D engine's RajawaliScene; it keeps its children, lights and background
// colour, it draws nothing.
package org.rajawali3d.scene;

import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.Object3D;
import org.rajawali3d.lights.DirectionalLight;

public class RajawaliScene {
    private final List<Object3D> children = new ArrayList<Object3D>();
    private final List<DirectionalLight> lights = new ArrayList<DirectionalLight>();
    private int backgroundColor;

    public void addChild(Object3D child) {
        children.add(child);
    }

    public void addLight(DirectionalLight light) {
        lights.add(light);
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public List<Object3D> getChildren() {
        return children;
    }
}
