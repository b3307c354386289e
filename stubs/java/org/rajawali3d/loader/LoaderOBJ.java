// Stand-in for the Rajawali 3D engine's LoaderOBJ; it reads the vertices (v) and faces (f) of a
// Wavefront OBJ raw resource into one object.
package org.rajawali3d.loader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.Object3D;
import org.rajawali3d.renderer.RajawaliRenderer;

/**
 * Only v and f lines are read, into one object with no material; unlike the engine's loader, this
 * stub ignores texture coordinates, normals, groups and mtllib materials.
 */
public class LoaderOBJ {
    private final RajawaliRenderer renderer;
    private final int resourceId;
    private final Parsed object = new Parsed();

    public LoaderOBJ(RajawaliRenderer renderer, int resourceId) {
        this.renderer = renderer;
        this.resourceId = resourceId;
    }

    public void parse() throws IOException {
        List<Float> vertices = new ArrayList<Float>();
        List<Integer> indices = new ArrayList<Integer>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                renderer.getContext().getResources().openRawResource(resourceId), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("\\s+");
                if (parts[0].equals("v")) {
                    for (int k = 1; k <= 3; k++) {
                        vertices.add(Float.parseFloat(parts[k]));
                    }
                } else if (parts[0].equals("f")) {
                    // a polygon becomes a fan of triangles; "i/t/n" keeps i, negative i counts back
                    int[] face = new int[parts.length - 1];
                    for (int k = 1; k < parts.length; k++) {
                        int index = Integer.parseInt(parts[k].split("/")[0]);
                        face[k - 1] = index < 0 ? vertices.size() / 3 + index : index - 1;
                    }
                    for (int k = 1; k + 1 < face.length; k++) {
                        indices.add(face[0]);
                        indices.add(face[k]);
                        indices.add(face[k + 1]);
                    }
                }
            }
        } finally {
            reader.close();
        }
        object.set(vertices, indices);
    }

    public Object3D getParsedObject() {
        return object;
    }

    /** releases the loader's parse state; nothing is kept here */
    public void e() {
    }

    private static class Parsed extends Object3D {
        void set(List<Float> v, List<Integer> f) {
            vertices = new float[v.size()];
            for (int k = 0; k < vertices.length; k++) {
                vertices[k] = v.get(k);
            }
            indices = new int[f.size()];
            for (int k = 0; k < indices.length; k++) {
                indices[k] = f.get(k);
            }
        }
    }
}
