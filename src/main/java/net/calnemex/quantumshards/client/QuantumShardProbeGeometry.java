/*
 * Writes plain white geometry for one shard probe into a vertex consumer, with every coordinate
 * taken relative to the camera. A block probe becomes a unit cube at its block position. An item
 * probe looks up its entity by UUID. When that entity renders as a single stack of baked quads
 * with no special renderer, the quads are replayed through a lift, bob and spin built from the
 * entity's render state. Otherwise a box is emitted that covers the model's bounds at any yaw. All
 * output is four-vertex quads that share one opaque color.
 */
package net.calnemex.quantumshards.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.UUID;

import net.calnemex.quantumshards.logic.QuantumShardProbe;
import net.calnemex.quantumshards.mixin.client.ItemStackLayerRenderStateAccessor;
import net.calnemex.quantumshards.mixin.client.ItemStackRenderStateAccessor;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.ItemEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4fc;
import org.joml.Vector3f;

final class QuantumShardProbeGeometry {
    private static final int COLOR = 0xFFFF_FFFF;

    private QuantumShardProbeGeometry() {
    }

    /**
     * Any probe that is not a Block is cast to Item. An item probe whose entity is not in the map
     * emits nothing.
     */
    static void add(VertexConsumer output,
                    QuantumShardProbe probe,
                    Vec3 camera,
                    Map<UUID, ItemEntity> entities,
                    float partialTick) {
        if (probe instanceof QuantumShardProbe.Block block) {
            addBlock(output, block.position(), camera);
            return;
        }
        var itemProbe = (QuantumShardProbe.Item) probe;
        var entity = entities.get(itemProbe.entityUuid());
        if (entity != null) {
            addItem(output, entity, camera, partialTick);
        }
    }

    private static void addBlock(VertexConsumer output, BlockPos position, Vec3 camera) {
        // Subtracting the camera in double before casting keeps float values small. Example: block
        // x 1000 with camera x 999.5 gives minX 0.5.
        float minX = (float) (position.getX() - camera.x());
        float minY = (float) (position.getY() - camera.y());
        float minZ = (float) (position.getZ() - camera.z());
        addBox(output, minX, minY, minZ, minX + 1.0F, minY + 1.0F, minZ + 1.0F);
    }

    private static void addItem(VertexConsumer output, ItemEntity entity, Vec3 camera, float partialTick) {
        var renderState = Minecraft.getInstance().getEntityRenderDispatcher()
            .extractEntity(entity, partialTick);
        // Only single-count stacks whose layers all emit plain quads take the exact-geometry path;
        // every other case falls through to the bounding box.
        if (renderState instanceof ItemEntityRenderState itemState
            && !itemState.item.isEmpty() && itemState.count == 1
            && hasSimpleLayers(itemState.item)) {
            var modelBounds = itemState.item.getModelBoundingBox();

            PoseStack pose = new PoseStack();
            pose.translate(
                itemState.x - camera.x(),
                itemState.y - camera.y(),
                itemState.z - camera.z());
            // liftY raises the model's lowest point to 1/16 above the entity origin. Example: minY
            // -0.25 gives 0.3125. The bob ranges from 0 to 0.2 because the sine is scaled by 0.1
            // and offset by 0.1.
            float liftY = -(float) modelBounds.minY + 0.0625F;
            float bob = Mth.sin(itemState.ageInTicks / 10.0F + itemState.bobOffset) * 0.1F + 0.1F;
            pose.translate(0.0F, bob + liftY, 0.0F);
            pose.mulPose(Axis.YP.rotation(ItemEntity.getSpin(itemState.ageInTicks, itemState.bobOffset)));

            var stackState = ((ItemStackRenderStateAccessor) itemState.item);
            var layers = stackState.quantumShards$layers();
            // Push and pop keep each layer's item and local transforms from building up across
            // layers.
            for (int index = 0; index < stackState.quantumShards$activeLayerCount(); index++) {
                var layer = (ItemStackLayerRenderStateAccessor) layers[index];
                pose.pushPose();
                layer.quantumShards$itemTransform().apply(false, pose.last());
                pose.mulPose(layer.quantumShards$localTransform());
                addQuads(output, layer.quantumShards$quads(), pose.last().pose());
                pose.popPose();
            }
            return;
        }
        // When the render state is not an item state, itemState passes null and the default box is
        // used.
        addItemBounds(output, entity.getPosition(partialTick), camera, itemState(renderState));
    }

    private static void addQuads(VertexConsumer output, Iterable<BakedQuad> quads, Matrix4fc matrix) {
        for (BakedQuad quad : quads) {
            for (int vertexIndex = 0; vertexIndex < 4; vertexIndex++) {
                // The quad position is copied because transformPosition changes its argument in
                // place, and the quad's own data must stay unchanged.
                Vector3f position = new Vector3f(quad.position(vertexIndex));
                matrix.transformPosition(position);
                output.addVertex(position.x, position.y, position.z).setColor(COLOR);
            }
        }
    }

    /**
     * Zero active layers yields false, as does any layer with a special renderer; true needs at
     * least one layer with quads.
     */
    private static boolean hasSimpleLayers(ItemStackRenderState state) {
        var accessor = (ItemStackRenderStateAccessor) state;
        boolean emitsQuad = false;
        var layers = accessor.quantumShards$layers();
        for (int i = 0; i < accessor.quantumShards$activeLayerCount(); i++) {
            var layer = (ItemStackLayerRenderStateAccessor) layers[i];
            if (layer.quantumShards$specialRenderer() != null) return false;
            emitsQuad |= !layer.quantumShards$quads().isEmpty();
        }
        return emitsQuad;
    }

    private static ItemStackRenderState itemState(EntityRenderState state) {
        return state instanceof ItemEntityRenderState itemState ? itemState.item : null;
    }

    private static void addItemBounds(VertexConsumer output,
                                      Vec3 position,
                                      Vec3 camera,
                                      ItemStackRenderState itemState) {
        AABB measured = itemState == null ? null : itemState.getModelBoundingBox();
        // Missing, zero-size or NaN bounds fall back to a cube of half-size 0.25.
        AABB local = measured == null || measured.getSize() == 0.0 || measured.hasNaN()
            ? new AABB(-0.25, -0.25, -0.25, 0.25, 0.25, 0.25) : measured;
        // The radius is the farthest horizontal corner from the vertical axis, so the box covers
        // the model at any spin. Example: x and z in [-0.25, 0.25] give a radius of about 0.354.
        double radius = Math.max(
            Math.max(Math.hypot(local.minX, local.minZ), Math.hypot(local.minX, local.maxZ)),
            Math.max(Math.hypot(local.maxX, local.minZ), Math.hypot(local.maxX, local.maxZ)));
        // Box spanning the model's horizontal radius and its height above the item position.
        float minX = (float) (position.x() - radius - camera.x());
        float minY = (float) (position.y() + 0.0525 - camera.y());
        float minZ = (float) (position.z() - radius - camera.z());
        float maxX = (float) (position.x() + radius - camera.x());
        float maxY = (float) (position.y() + local.getYsize() + 0.2725 - camera.y());
        float maxZ = (float) (position.z() + radius - camera.z());
        addBox(output, minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Emits 24 vertices, four per face, for the six faces at minZ, maxZ, minX, maxX, minY and maxY
     * in that order.
     */
    private static void addBox(VertexConsumer output,
                               float minX, float minY, float minZ,
                               float maxX, float maxY, float maxZ) {
        // One quad per face of the box.
        quad(output, minX, minY, minZ, maxX, minY, minZ, maxX, maxY, minZ, minX, maxY, minZ);
        quad(output, maxX, minY, maxZ, minX, minY, maxZ, minX, maxY, maxZ, maxX, maxY, maxZ);
        quad(output, minX, minY, maxZ, minX, minY, minZ, minX, maxY, minZ, minX, maxY, maxZ);
        quad(output, maxX, minY, minZ, maxX, minY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ);
        quad(output, minX, minY, maxZ, maxX, minY, maxZ, maxX, minY, minZ, minX, minY, minZ);
        quad(output, minX, maxY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ, minX, maxY, maxZ);
    }

    /**
     * Vertices are written in argument order, so each face's corner order is set by the caller.
     */
    private static void quad(VertexConsumer output,
                             float x0, float y0, float z0,
                             float x1, float y1, float z1,
                             float x2, float y2, float z2,
                             float x3, float y3, float z3) {
        output.addVertex(x0, y0, z0).setColor(COLOR);
        output.addVertex(x1, y1, z1).setColor(COLOR);
        output.addVertex(x2, y2, z2).setColor(COLOR);
        output.addVertex(x3, y3, z3).setColor(COLOR);
    }
}
