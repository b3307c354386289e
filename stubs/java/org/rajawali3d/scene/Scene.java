// Stand-in for the Rajawali 3D engine's scene (obfuscated names as the game calls them); it keeps
// its children, lights and background colour, it draws nothing.
package org.rajawali3d.scene;

import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.d_2;

public class Scene {
    private final List<d_2> children = new ArrayList<d_2>();
    private final List<org.rajawali3d.d.b> lights = new ArrayList<org.rajawali3d.d.b>();
    private int backgroundColor;

    /** addChild */
    public void a(d_2 child) {
        children.add(child);
    }

    /** addLight */
    public void a(org.rajawali3d.d.b light) {
        lights.add(light);
    }

    /** setBackgroundColor */
    public void a(int color) {
        backgroundColor = color;
    }

    public List<d_2> getChildren() {
        return children;
    }
}
