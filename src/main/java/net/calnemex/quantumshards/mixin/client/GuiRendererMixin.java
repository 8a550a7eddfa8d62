/*
 * Hooks the GUI renderer so that QuantumShardGuiVisibility sees each item as it becomes an atlas
 * blit, and so that visibility detection runs after the whole GUI frame. beginItem at the head of
 * prepareItem and endItem at its return enclose the blit submission, whose blit passes through
 * captureBlit in between. Once render returns, the frame's renderState goes to
 * QuantumShardVisibilityDetection.renderGui.
 */
package net.calnemex.quantumshards.mixin.client;

import net.calnemex.quantumshards.client.QuantumShardGuiVisibility;
import net.calnemex.quantumshards.client.QuantumShardVisibilityDetection;
import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.renderer.state.gui.BlitRenderState;
import net.minecraft.client.renderer.state.gui.GuiItemRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Carries each tagged GUI item over to the atlas blit that draws it, then runs the visibility
 * queries once the GUI of the frame has been rendered.
 */
@Mixin(GuiRenderer.class)
public abstract class GuiRendererMixin {
    /**
     * The renderer's own GuiRenderState is shadowed so the finished frame can be handed to the
     * visibility pass.
     */
    @Shadow
    @Final
    private GuiRenderState renderState;

    @Inject(method = "prepareItem", at = @At("HEAD"))
    private void quantumShards$beginItem(GuiItemRenderState item, CallbackInfo callbackInfo) {
        // Opens the item context that captureBlit reads, so it has to run before the blit is
        // submitted within the same call.
        QuantumShardGuiVisibility.beginItem(item);
    }

    // The returned blit replaces the vanilla one, so a hypothetical item is submitted invisible.
    @ModifyArg(
            method = "prepareItem",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/state/gui/GuiRenderState;submitBlitFromItemAtlas(Lnet/minecraft/client/renderer/state/gui/GuiItemRenderState;Lnet/minecraft/client/renderer/state/gui/BlitRenderState;)V"
            ),
            index = 1
    )
    private BlitRenderState quantumShards$captureBlit(BlitRenderState blit) {
        return QuantumShardGuiVisibility.captureBlit(blit);
    }

    @Inject(method = "prepareItem", at = @At("RETURN"))
    private void quantumShards$endItem(GuiItemRenderState item, CallbackInfo callbackInfo) {
        // Closes that item context when prepareItem returns normally.
        QuantumShardGuiVisibility.endItem();
    }

    @Inject(method = "render", at = @At("RETURN"))
    private void quantumShards$renderVisibility(CallbackInfo callbackInfo) {
        // Runs at render's return, so the queries see every item that prepareItem handled in this
        // frame.
        QuantumShardVisibilityDetection.renderGui(renderState);
    }
}
