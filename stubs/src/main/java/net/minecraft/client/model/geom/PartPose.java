// Stand-in for Minecraft's PartPose (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.model.geom;

// A part's pivot offset (in model pixels) and rotation (radians, applied Z, then Y, then X).
public record PartPose(float x, float y, float z, float xRot, float yRot, float zRot) {
    public static PartPose offset(float x, float y, float z) {
        return offsetAndRotation(x, y, z, 0.0F, 0.0F, 0.0F);
    }

    /**
     * No scale here, unlike Minecraft's PartPose.
     */
    public static PartPose offsetAndRotation(float x, float y, float z, float xRot, float yRot, float zRot) {
        return new PartPose(x, y, z, xRot, yRot, zRot);
    }
}
