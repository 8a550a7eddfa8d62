// Stand-in for Minecraft's CubeListBuilder (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

// Collects boxes; texOffs sets the texture offset of the boxes added after it.
public final class CubeListBuilder {
    private final List<CubeDefinition> cubes = new ArrayList<>();
    private int texOffsU;
    private int texOffsV;

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int u, int v) {
        texOffsU = u;
        texOffsV = v;
        return this;
    }

    public CubeListBuilder addBox(float originX, float originY, float originZ, float sizeX, float sizeY, float sizeZ,
                                  CubeDeformation grow) {
        cubes.add(new CubeDefinition(texOffsU, texOffsV, originX, originY, originZ, sizeX, sizeY, sizeZ, grow));
        return this;
    }

    public List<CubeDefinition> getCubes() {
        return List.copyOf(cubes);
    }
}
