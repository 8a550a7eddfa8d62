// Stand-in for Minecraft's EntityRenderDispatcher (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.ItemEntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.Vec3;

// Picks the renderer for an entity; entities without their own renderer get a plain state (position and age).
public class EntityRenderDispatcher {
    private final ItemEntityRenderer itemEntityRenderer;

    public EntityRenderDispatcher(ItemModelResolver itemModelResolver) {
        this.itemEntityRenderer = new ItemEntityRenderer(itemModelResolver);
    }

    public EntityRenderState extractEntity(Entity entity, float partialTick) {
        if (entity instanceof ItemEntity item) {
            ItemEntityRenderState state = itemEntityRenderer.createRenderState();
            itemEntityRenderer.extractRenderState(item, state, partialTick);
            return state;
        }
        EntityRenderState state = new EntityRenderState();
        Vec3 position = entity.getPosition(partialTick);
        state.x = position.x;
        state.y = position.y;
        state.z = position.z;
        state.ageInTicks = entity.tickCount + partialTick;
        return state;
    }

    // Submits the state's entity at its position relative to the camera.
    public void submit(EntityRenderState state, CameraRenderState camera, PoseStack poseStack,
                       SubmitNodeCollector collector) {
        // Only dropped items are submitted in this stub; Minecraft's dispatcher submits every
        // entity through the renderer for its type.
        if (!(state instanceof ItemEntityRenderState itemState)) {
            return;
        }
        poseStack.pushPose();
        poseStack.translate(state.x - camera.pos.x, state.y - camera.pos.y, state.z - camera.pos.z);
        itemEntityRenderer.submit(itemState, poseStack, collector, camera);
        poseStack.popPose();
    }
}
