// Stand-in for the Rajawali 3D engine's Material; it keeps its textures and colour influence, it
// draws nothing.
package org.rajawali3d.materials;

import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.materials.textures.ATexture;

public class Material {
    private final List<ATexture> textures = new ArrayList<ATexture>();
    private float colorInfluence = 1f;

    public void addTexture(ATexture texture) {
        textures.add(texture);
    }

    public void setColorInfluence(float influence) {
        colorInfluence = influence;
    }

    public List<ATexture> getTextures() {
        return textures;
    }
}
