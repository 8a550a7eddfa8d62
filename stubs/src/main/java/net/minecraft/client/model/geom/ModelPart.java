// Stand-in for Minecraft's ModelPart (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * A baked part: its cuboids and children, posed by a pivot and rotation. Coordinates are model
 * pixels; one block is 16 pixels, so posing scales them by 1/16.
 */
public final class ModelPart {
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private float x;
    private float y;
    private float z;
    private float xRot;
    private float yRot;
    private float zRot;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = List.copyOf(cubes);
        this.children = Map.copyOf(children);
    }

    public void setInitialPose(PartPose pose) {
        x = pose.x();
        y = pose.y();
        z = pose.z();
        xRot = pose.xRot();
        yRot = pose.yRot();
        zRot = pose.zRot();
    }

    /**
     * Unlike Minecraft's ModelPart, this stub has no scale, so a part's pose is only its pivot and
     * rotation.
     */
    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
    }

    // Every cube corner of this part and its children, transformed by the pose stack and the part poses.
    public void getExtentsForGui(PoseStack poseStack, Consumer<Vector3fc> output) {
        poseStack.pushPose();
        translateAndRotate(poseStack);
        Matrix4f pose = poseStack.last().pose();
        for (Cube cube : cubes) {
            for (int corner = 0; corner < 8; corner++) {
                Vector3f point = new Vector3f(
                        ((corner & 1) == 0 ? cube.minX() : cube.maxX()) / 16.0F,
                        ((corner & 2) == 0 ? cube.minY() : cube.maxY()) / 16.0F,
                        ((corner & 4) == 0 ? cube.minZ() : cube.maxZ()) / 16.0F);
                output.accept(pose.transformPosition(point));
            }
        }
        for (ModelPart child : children.values()) {
            child.getExtentsForGui(poseStack, output);
        }
        poseStack.popPose();
    }

    // An axis-aligned box in model pixels (already grown by its deformation), with its texture offset.
    public record Cube(int texOffsU, int texOffsV, float minX, float minY, float minZ, float maxX, float maxY,
                       float maxZ) {
    }
}
