// Stand-in for Minecraft's CubeDefinition (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.ModelPart;

// One box as built: origin, size, deformation and texture offset.
public record CubeDefinition(int texOffsU, int texOffsV, float originX, float originY, float originZ,
                             float sizeX, float sizeY, float sizeZ, CubeDeformation grow) {
    public ModelPart.Cube bake() {
        return new ModelPart.Cube(texOffsU, texOffsV,
                originX - grow.growX(), originY - grow.growY(), originZ - grow.growZ(),
                originX + sizeX + grow.growX(), originY + sizeY + grow.growY(), originZ + sizeZ + grow.growZ());
    }
}
