// Stand-in for Minecraft's ItemTransform (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.resources.model.cuboid;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * How an item model is placed for a display context: translation (block units), rotation (degrees
 * about X, Y, Z) and scale. The left hand mirrors it across X.
 */
public record ItemTransform(Vector3fc rotation, Vector3fc translation, Vector3fc scale) {
    public static final ItemTransform NO_TRANSFORM =
            new ItemTransform(new Vector3f(), new Vector3f(), new Vector3f(1.0F, 1.0F, 1.0F));

    public void apply(boolean leftHand, PoseStack.Pose pose) {
        if (this == NO_TRANSFORM) {
            return;
        }
        float mirror = leftHand ? -1.0F : 1.0F;
        pose.translate(mirror * translation.x(), translation.y(), translation.z());
        pose.rotate(new Quaternionf().rotationXYZ(
                (float) Math.toRadians(rotation.x()),
                (float) Math.toRadians(mirror * rotation.y()),
                (float) Math.toRadians(mirror * rotation.z())));
        pose.scale(scale.x(), scale.y(), scale.z());
    }
}
