// Stand-in for Minecraft's ItemStackRenderState (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.resources.model.cuboid.ItemTransform;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * What an item looks like this frame: layers of quads or a special renderer, each with its
 * transforms. The layer array is reused between frames; only the first activeLayerCount are in use.
 */
public class ItemStackRenderState {
    private int activeLayerCount;
    private LayerRenderState[] layers = {new LayerRenderState()};

    public void clear() {
        activeLayerCount = 0;
    }

    public boolean isEmpty() {
        return activeLayerCount == 0;
    }

    public LayerRenderState newLayer() {
        if (activeLayerCount == layers.length) {
            int oldLength = layers.length;
            layers = Arrays.copyOf(layers, oldLength * 2);
            for (int index = oldLength; index < layers.length; index++) {
                layers[index] = new LayerRenderState();
            }
        }
        LayerRenderState layer = layers[activeLayerCount++];
        layer.clear();
        return layer;
    }

    // The box around every point the active layers draw, after each layer's transforms; empty at the origin when nothing draws.
    public AABB getModelBoundingBox() {
        Vector3f min = new Vector3f(Float.POSITIVE_INFINITY);
        Vector3f max = new Vector3f(Float.NEGATIVE_INFINITY);
        for (int index = 0; index < activeLayerCount; index++) {
            layers[index].forEachPoint(point -> {
                min.min(point);
                max.max(point);
            });
        }
        if (min.x > max.x) {
            return new AABB(0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
        }
        return new AABB(min.x, min.y, min.z, max.x, max.y, max.z);
    }

    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords,
                       int outlineColor) {
        for (int index = 0; index < activeLayerCount; index++) {
            layers[index].submit(poseStack, collector, lightCoords, overlayCoords, outlineColor);
        }
    }

    public static class LayerRenderState {
        private final List<BakedQuad> quads = new ArrayList<>();
        private ItemTransform itemTransform = ItemTransform.NO_TRANSFORM;
        private final Matrix4f localTransform = new Matrix4f();
        private SpecialModelRenderer<Object> specialRenderer;
        private Object argumentForSpecialRendering;

        void clear() {
            quads.clear();
            itemTransform = ItemTransform.NO_TRANSFORM;
            localTransform.identity();
            specialRenderer = null;
            argumentForSpecialRendering = null;
        }

        public List<BakedQuad> prepareQuadList() {
            return quads;
        }

        public void setItemTransform(ItemTransform transform) {
            itemTransform = transform;
        }

        private void forEachPoint(Consumer<Vector3fc> output) {
            PoseStack pose = new PoseStack();
            itemTransform.apply(false, pose.last());
            pose.mulPose(localTransform);
            Matrix4f matrix = pose.last().pose();
            Consumer<Vector3fc> transformed = point -> output.accept(matrix.transformPosition(new Vector3f(point)));
            for (BakedQuad quad : quads) {
                for (int vertex = 0; vertex < 4; vertex++) {
                    transformed.accept(quad.position(vertex));
                }
            }
            if (specialRenderer != null) {
                specialRenderer.getExtents(transformed);
            }
        }

        void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords,
                    int outlineColor) {
            poseStack.pushPose();
            // The false argument always applies the right-hand form of the transform, whereas the
            // game passes whether the item is shown in the left hand.
            itemTransform.apply(false, poseStack.last());
            poseStack.mulPose(localTransform);
            if (specialRenderer != null) {
                specialRenderer.submit(argumentForSpecialRendering, poseStack, collector, lightCoords, overlayCoords,
                        false, outlineColor);
            } else if (!quads.isEmpty()) {
                collector.submitItem(poseStack, lightCoords, overlayCoords, outlineColor, quads);
            }
            poseStack.popPose();
        }
    }
}
