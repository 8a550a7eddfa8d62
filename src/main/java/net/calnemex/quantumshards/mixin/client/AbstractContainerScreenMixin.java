/*
 * Tells the shard GUI visibility helpers when a container screen finishes opening and which menu
 * and slot are being drawn. The end of init calls menuOpened. Each extractSlots pass is wrapped in
 * beginMenu and endMenu, and each extractSlot inside it is wrapped in beginSlot and endSlot, so
 * the calls nest as menu, then begin, capture and end for each slot. After a slot is drawn, and
 * only while a local player exists, captureHypothetical gets the slot's screen position and a
 * number derived from that position.
 */
package net.calnemex.quantumshards.mixin.client;

import net.calnemex.quantumshards.client.QuantumShardGuiVisibility;
import net.calnemex.quantumshards.client.QuantumShardInventoryVisibility;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractContainerScreen.class)
public abstract class AbstractContainerScreenMixin {
    /**
     * The screen's menu, which the visibility helpers use as context for every slot this screen
     * draws.
     */
    @Shadow
    @Final
    protected AbstractContainerMenu menu;

    /**
     * Read only to turn a slot's x and y into the single number passed to captureHypothetical.
     */
    @Shadow
    @Final
    protected int imageWidth;

    @Inject(method = "init", at = @At("RETURN"))
    private void quantumShards$menuOpened(CallbackInfo callbackInfo) {
        QuantumShardInventoryVisibility.menuOpened();
    }

    @Inject(method = "extractSlots", at = @At("HEAD"))
    private void quantumShards$beginSlots(GuiGraphicsExtractor graphics, int mouseX, int mouseY, CallbackInfo callbackInfo) {
        QuantumShardGuiVisibility.beginMenu(menu);
    }

    @Inject(method = "extractSlots", at = @At("RETURN"))
    private void quantumShards$endSlots(GuiGraphicsExtractor graphics, int mouseX, int mouseY, CallbackInfo callbackInfo) {
        QuantumShardGuiVisibility.endMenu();
    }

    @Inject(method = "extractSlot", at = @At("HEAD"))
    private void quantumShards$beginSlot(
            GuiGraphicsExtractor graphics,
            Slot slot,
            int mouseX,
            int mouseY,
            CallbackInfo callbackInfo
    ) {
        QuantumShardGuiVisibility.beginSlot(menu, slot);
    }

    @Inject(method = "extractSlot", at = @At("RETURN"))
    private void quantumShards$endSlot(
            GuiGraphicsExtractor graphics,
            Slot slot,
            int mouseX,
            int mouseY,
            CallbackInfo callbackInfo
    ) {
        if (Minecraft.getInstance().player != null) {
            // The last argument folds the position into one value: a slot at x 8, y 18 on a
            // 176-wide screen gives 8 + 18 * 176 = 3176, and any x inside the screen width gives
            // each position its own value.
            QuantumShardGuiVisibility.captureHypothetical(
                    graphics,
                    Minecraft.getInstance().player,
                    menu,
                    slot,
                    slot.x,
                    slot.y,
                    slot.x + slot.y * imageWidth
            );
        }
        // Runs with or without a player, so every beginSlot above is closed.
        QuantumShardGuiVisibility.endSlot();
    }
}
