/*
 * Gives the hotbar and offhand the same menu and slot context that container screens get, using
 * the camera player's inventory menu. extractItemHotbar is wrapped in beginMenu and endMenu. Each
 * hotbar extractSlot is mapped back to an inventory slot, wrapped in beginSlot and endSlot, and
 * given captureHypothetical with the draw seed. When the offhand is empty, a capture for it is
 * made partway through the hotbar draw, at a position computed from the GUI size.
 */
package net.calnemex.quantumshards.mixin.client;

import net.calnemex.quantumshards.client.QuantumShardGuiVisibility;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Hud.class)
public abstract class HudMixin {
    @Inject(method = "extractItemHotbar", at = @At("HEAD"))
    private void quantumShards$beginHotbar(
            GuiGraphicsExtractor graphics,
            DeltaTracker deltaTracker,
            CallbackInfo callbackInfo
    ) {
        Player player = cameraPlayer();
        if (player != null) {
            // With a non-player camera no menu context is opened.
            QuantumShardGuiVisibility.beginMenu(player.inventoryMenu);
        }
    }

    @Inject(method = "extractItemHotbar", at = @At("RETURN"))
    private void quantumShards$endHotbar(
            GuiGraphicsExtractor graphics,
            DeltaTracker deltaTracker,
            CallbackInfo callbackInfo
    ) {
        QuantumShardGuiVisibility.endMenu();
    }

    @Inject(method = "extractSlot", at = @At("HEAD"))
    private void quantumShards$beginHotbarSlot(
            GuiGraphicsExtractor graphics,
            int x,
            int y,
            DeltaTracker deltaTracker,
            Player player,
            ItemStack stack,
            int seed,
            CallbackInfo callbackInfo
    ) {
        // The same lookup is repeated at the end hook with the same inputs, so begin and end agree
        // on the slot.
        Slot slot = hotbarSlot(graphics, player, stack, x);
        if (slot != null) {
            QuantumShardGuiVisibility.beginSlot(player.inventoryMenu, slot);
        }
    }

    @Inject(method = "extractSlot", at = @At("RETURN"))
    private void quantumShards$endHotbarSlot(
            GuiGraphicsExtractor graphics,
            int x,
            int y,
            DeltaTracker deltaTracker,
            Player player,
            ItemStack stack,
            int seed,
            CallbackInfo callbackInfo
    ) {
        // A draw that maps to no slot gets no capture, but endSlot still runs.
        Slot slot = hotbarSlot(graphics, player, stack, x);
        if (slot != null) {
            QuantumShardGuiVisibility.captureHypothetical(graphics, player, player.inventoryMenu, slot, x, y, seed);
        }
        QuantumShardGuiVisibility.endSlot();
    }

    /**
     * Fires where extractItemHotbar looks up the attack indicator option, which lies between the
     * beginMenu and endMenu hooks of the same method.
     */
    @Inject(
            method = "extractItemHotbar",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/Options;attackIndicator()Lnet/minecraft/client/OptionInstance;"
            )
    )
    private void quantumShards$captureEmptyOffhand(
            GuiGraphicsExtractor graphics,
            DeltaTracker deltaTracker,
            CallbackInfo callbackInfo
    ) {
        Player player = cameraPlayer();
        if (player == null || !player.getOffhandItem().isEmpty()) {
            return;
        }
        Slot slot = QuantumShardGuiVisibility.findSlot(
                player.inventoryMenu,
                player.getInventory(),
                Inventory.SLOT_OFFHAND
        );
        if (slot == null) return;

        int center = graphics.guiWidth() / 2;
        // The offhand sits on the side opposite the main arm. With a GUI width of 320, center is
        // 160, giving x 43 on the left or 261 on the right. A height of 240 gives y 221.
        int x = player.getMainArm().getOpposite() == HumanoidArm.LEFT
                ? center - 117
                : center + 101;
        int y = graphics.guiHeight() - 19;
        QuantumShardGuiVisibility.beginSlot(player.inventoryMenu, slot);
        // This capture uses a fixed seed of 10 instead of a draw seed.
        QuantumShardGuiVisibility.captureHypothetical(graphics, player, player.inventoryMenu, slot, x, y, 10);
        QuantumShardGuiVisibility.endSlot();
    }

    /**
     * Hotbar slots start 88 left of center and are 20 apart. With a GUI width of 320, firstX is
     * 72, and x 112 gives offset 40 and index 2. Offsets that are not multiples of 20, or indexes
     * at or past SELECTION_SIZE, fall through to the offhand test. That test compares by identity,
     * and an empty stack never matches it. Anything else returns null, and the callers skip their
     * slot hooks.
     */
    private static Slot hotbarSlot(GuiGraphicsExtractor graphics, Player player, ItemStack stack, int x) {
        int firstX = graphics.guiWidth() / 2 - 88;
        int offset = x - firstX;
        if (offset >= 0 && offset % 20 == 0) {
            int index = offset / 20;
            if (index < Inventory.SELECTION_SIZE) {
                return QuantumShardGuiVisibility.findSlot(player.inventoryMenu, player.getInventory(), index);
            }
        }
        if (!stack.isEmpty() && stack == player.getOffhandItem()) {
            return QuantumShardGuiVisibility.findSlot(player.inventoryMenu, player.getInventory(), Inventory.SLOT_OFFHAND);
        }
        return null;
    }

    private static Player cameraPlayer() {
        // A null or non-player camera entity gives null, because instanceof is false for both.
        Entity camera = Minecraft.getInstance().getCameraEntity();
        return camera instanceof Player player ? player : null;
    }
}
