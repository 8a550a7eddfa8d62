package net.calnemex.quantumshards.mixin.client;

import net.calnemex.quantumshards.client.QuantumShardGuiVisibility;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Brackets each GUI item's extraction, so the item render state it adds is tagged with the
 * appearance of the slot or ghost item being drawn.
 */
@Mixin(GuiGraphicsExtractor.class)
public abstract class GuiGraphicsExtractorMixin {
    /**
     * The injection at HEAD opens the bracket before vanilla adds the item's render state, so that
     * state is tagged with this stack and owner.
     */
    @Inject(method = "item", at = @At("HEAD"))
    private void quantumShards$beginItem(
            LivingEntity owner,
            ItemStack stack,
            int x,
            int y,
            int seed,
            CallbackInfo callbackInfo
    ) {
        QuantumShardGuiVisibility.beginExtraction(stack, owner);
    }

    @Inject(method = "item", at = @At("RETURN"))
    private void quantumShards$endItem(
            LivingEntity owner,
            ItemStack stack,
            int x,
            int y,
            int seed,
            CallbackInfo callbackInfo
    ) {
        // This closes the bracket on return, so render states added after this item are not tagged
        // with it.
        QuantumShardGuiVisibility.endExtraction();
    }
}
