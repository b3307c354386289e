// Stand-in for the Rajawali 3D engine's Material (obfuscated names as the game calls them); it
// keeps its textures and colour influence, it draws nothing.
package org.rajawali3d.f;

import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.f.d.ATexture;

public class b_2 {
    private final List<ATexture> textures = new ArrayList<ATexture>();
    private float colorInfluence = 1f;

    /** addTexture */
    public void a(ATexture texture) {
        textures.add(texture);
    }

    /** setColorInfluence */
    public void a(float influence) {
        colorInfluence = influence;
    }

    public List<ATexture> getTextures() {
        return textures;
    }
}
