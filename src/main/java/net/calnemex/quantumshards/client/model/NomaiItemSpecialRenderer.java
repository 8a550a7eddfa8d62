/*
 * Renders the Nomai staff and mask item models as special model renderers, fitting each model
 * around the centre of the unit block space. Baking either unbaked record builds its model,
 * measures the extents once and stores a ModelTransform. Both submit and getExtents apply that
 * same transform, so the reported GUI bounds match the drawn geometry. Bounds folds the measured
 * points into a min/max box.
 */
package net.calnemex.quantumshards.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import java.util.function.Consumer;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.NoDataSpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class NomaiItemSpecialRenderer implements NoDataSpecialModelRenderer {
    /**
     * Heights the fitted models are scaled to. Centred at 0.5, the staff spans 0.5 ± 0.95,
     * reaching past the unit cube on both ends.
     */
    private static final float STAFF_HEIGHT = 1.9F;
    private static final float MASK_HEIGHT = 1.33F;

    private final Model<?> model;
    private final Identifier texture;
    private final ModelTransform transform;

    private NomaiItemSpecialRenderer(Model<?> model, Identifier texture, float targetHeight, boolean rotateYaw) {
        this.model = model;
        this.texture = texture;
        this.transform = ModelTransform.fit(model.root(), targetHeight, rotateYaw);
    }

    @Override
    public void submit(
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int lightCoords,
            int overlayCoords,
            boolean hasFoil,
            int outlineColor) {
        // Push and pop keep the fitting transform from leaking into the caller's pose.
        poseStack.pushPose();
        this.transform.apply(poseStack);
        collector.submitModelPart(
                this.model.root(),
                poseStack,
                this.model.renderType(this.texture),
                lightCoords,
                overlayCoords,
                null);
        poseStack.popPose();
    }

    @Override
    public void getExtents(Consumer<Vector3fc> output) {
        // A fresh PoseStack holds only the fitting transform, so the extents come out in the same
        // space that submit draws into.
        PoseStack poseStack = new PoseStack();
        this.transform.apply(poseStack);
        this.model.root().getExtentsForGui(poseStack, output);
    }

    public record StaffUnbaked() implements NoDataSpecialModelRenderer.Unbaked {
        /**
         * A unit codec carries no fields; decoding always yields this one empty record.
         */
        public static final MapCodec<StaffUnbaked> MAP_CODEC = MapCodec.unit(new StaffUnbaked());

        @Override
        public NomaiItemSpecialRenderer bake(SpecialModelRenderer.BakingContext context) {
            // Each bake builds a new model instance and measures it again in the constructor.
            return new NomaiItemSpecialRenderer(
                    NomaiStaffModel.create(), NomaiStaffModel.TEXTURE, STAFF_HEIGHT, false);
        }

        @Override
        public MapCodec<StaffUnbaked> type() {
            return MAP_CODEC;
        }
    }

    public record MaskUnbaked() implements NoDataSpecialModelRenderer.Unbaked {
        public static final MapCodec<MaskUnbaked> MAP_CODEC = MapCodec.unit(new MaskUnbaked());

        @Override
        public NomaiItemSpecialRenderer bake(SpecialModelRenderer.BakingContext context) {
            return new NomaiItemSpecialRenderer(
                    NomaiMaskModel.create(), NomaiMaskModel.TEXTURE, MASK_HEIGHT, true);
        }

        @Override
        public MapCodec<MaskUnbaked> type() {
            return MAP_CODEC;
        }
    }

    private record ModelTransform(
            float scaleX,
            float scaleY,
            float scaleZ,
            float centerX,
            float centerY,
            float centerZ) {
        /**
         * Measures the untransformed model, then returns the scale that makes its height equal
         * targetHeight and the centre to move to (0.5, 0.5, 0.5). For example, a model 2.0 tall
         * with a target of 1.9 gets a scale of 0.95.
         */
        private static ModelTransform fit(ModelPart root, float targetHeight, boolean rotateYaw) {
            Bounds bounds = new Bounds();
            root.getExtentsForGui(new PoseStack(), bounds::include);
            float height = bounds.maximum.y - bounds.minimum.y;
            // A model with no points leaves minimum at +infinity and maximum at -infinity, giving
            // a height of -infinity. That fails this check, and so do zero and NaN heights.
            if (height <= 0.0F || !Float.isFinite(height)) {
                throw new IllegalStateException("Nomai item model has no renderable height");
            }

            float scale = targetHeight / height;
            // Y is always negated. The staff gets (s, -s, -s); with rotateYaw, the mask gets (-s,
            // -s, s), which is the staff's flip turned a further 180 degrees about Y.
            return new ModelTransform(
                    rotateYaw ? -scale : scale,
                    -scale,
                    rotateYaw ? scale : -scale,
                    (bounds.minimum.x + bounds.maximum.x) * 0.5F,
                    (bounds.minimum.y + bounds.maximum.y) * 0.5F,
                    (bounds.minimum.z + bounds.maximum.z) * 0.5F);
        }

        private void apply(PoseStack poseStack) {
            // Translating by 0.5 minus the scaled centre lands a point p at 0.5 + scale * (p -
            // center), so the centre sits at 0.5 on each axis. The translation comes before the
            // scale so the offset itself stays unscaled.
            poseStack.translate(
                    0.5F - this.scaleX * this.centerX,
                    0.5F - this.scaleY * this.centerY,
                    0.5F - this.scaleZ * this.centerZ);
            poseStack.scale(this.scaleX, this.scaleY, this.scaleZ);
        }
    }

    private static final class Bounds {
        /**
         * Starting at the infinities lets the first included point set both corners.
         */
        private final Vector3f minimum = new Vector3f(Float.POSITIVE_INFINITY);
        private final Vector3f maximum = new Vector3f(Float.NEGATIVE_INFINITY);

        private void include(Vector3fc point) {
            minimum.min(point);
            maximum.max(point);
        }
    }
}
