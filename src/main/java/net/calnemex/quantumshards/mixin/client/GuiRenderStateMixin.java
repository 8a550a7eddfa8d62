/*
 * Hands each item added to the GUI render state to QuantumShardGuiVisibility.capture before it is
 * stored. Items added between the begin and end calls made by the screen and HUD hooks therefore
 * reach the helper while menu and slot context is set.
 */
package net.calnemex.quantumshards.mixin.client;

import net.calnemex.quantumshards.client.QuantumShardGuiVisibility;
import net.minecraft.client.renderer.state.gui.GuiItemRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GuiRenderState.class)
public abstract class GuiRenderStateMixin {
    @Inject(method = "addItem", at = @At("HEAD"))
    private void quantumShards$captureItem(GuiItemRenderState item, CallbackInfo callbackInfo) {
        QuantumShardGuiVisibility.capture(item);
    }
}
