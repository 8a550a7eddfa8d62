/*
 * Replaces the vanilla sign editor with NomaiTextEditScreen when the local player would edit a
 * sign block entity whose block is a NomaiTextBlock. The new screen gets the same sign, the side
 * flag and the client's text filtering setting, and the vanilla editor is cancelled. Other signs
 * open normally.
 */
package net.calnemex.quantumshards.mixin.client;

import net.calnemex.quantumshards.block.custom.NomaiTextBlock;
import net.calnemex.quantumshards.client.screen.NomaiTextEditScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.block.entity.SignBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LocalPlayer.class)
public abstract class NomaiTextEditorMixin {
    @Inject(method = "openTextEdit", at = @At("HEAD"), cancellable = true)
    private void quantumShards$openNomaiTextEditor(
            SignBlockEntity sign,
            boolean frontText,
            CallbackInfo callback
    ) {
        if (!(sign.getBlockState().getBlock() instanceof NomaiTextBlock)) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        minecraft.gui.setScreen(new NomaiTextEditScreen(sign, frontText, minecraft.isTextFilteringEnabled()));
        // Without the cancel, the vanilla editor would open over the new screen.
        callback.cancel();
    }
}
