/*
 * Keeps dormant item entities from being drawn. When a render state is filled from an item entity,
 * the result of QuantumShardItemEntities.isDormant is stored on it. When that state is later
 * submitted, a set flag cancels the submission.
 */
package net.calnemex.quantumshards.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.calnemex.quantumshards.client.DormantItemRenderStateAccess;
import net.calnemex.quantumshards.logic.QuantumShardItemEntities;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.ItemEntityRenderer;
import net.minecraft.client.renderer.entity.state.ItemEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemEntityRenderer.class)
public abstract class ItemEntityRendererMixin {
    /**
     * Runs at the end of every extraction and writes true or false each time, so a state never
     * keeps a flag from an earlier entity or frame.
     */
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void quantumShards$markDormant(
            ItemEntity item,
            ItemEntityRenderState state,
            float partialTick,
            CallbackInfo callbackInfo
    ) {
        ((DormantItemRenderStateAccess) state).quantumShards$setDormant(QuantumShardItemEntities.isDormant(item));
    }

    @Inject(method = "submit", at = @At("HEAD"), cancellable = true)
    private void quantumShards$hideDormant(
            ItemEntityRenderState state,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            CameraRenderState camera,
            CallbackInfo callbackInfo
    ) {
        if (((DormantItemRenderStateAccess) state).quantumShards$isDormant()) {
            // Cancelling at the head means nothing from this entity is submitted to the collector.
            callbackInfo.cancel();
        }
    }
}
