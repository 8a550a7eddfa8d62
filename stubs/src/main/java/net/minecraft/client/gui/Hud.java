// Stand-in for Minecraft's Hud (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.gui;

import net.minecraft.client.AttackIndicatorStatus;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The in-game overlay; here the hotbar: nine slots 20 pixels apart centred at the bottom, and the
 * offhand slot on the side opposite the main arm.
 */
public class Hud {
    private final Minecraft minecraft;

    public Hud(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        if (minecraft.getCameraEntity() instanceof Player player && !player.isSpectator()) {
            extractItemHotbar(graphics, deltaTracker);
        }
    }

    private void extractItemHotbar(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        if (!(minecraft.getCameraEntity() instanceof Player player)) {
            return;
        }
        int center = graphics.guiWidth() / 2;
        int y = graphics.guiHeight() - 16 - 3;
        int seed = 1;
        // Only the items are drawn; Minecraft also draws the hotbar sprite and the selection
        // frame.
        for (int slot = 0; slot < 9; slot++) {
            int x = center - 90 + slot * 20 + 2;
            extractSlot(graphics, x, y, deltaTracker, player, player.getInventory().getItem(slot), seed++);
        }
        ItemStack offhand = player.getOffhandItem();
        if (!offhand.isEmpty()) {
            HumanoidArm offhandArm = player.getMainArm().getOpposite();
            int x = offhandArm == HumanoidArm.LEFT ? center - 91 - 26 : center + 91 + 10;
            extractSlot(graphics, x, y, deltaTracker, player, offhand, seed++);
        }
        if (minecraft.options.attackIndicator().get() == AttackIndicatorStatus.HOTBAR) {
            // The attack cooldown indicator goes beside the hotbar here; this host has no sprite to draw it with.
        }
    }

    private void extractSlot(GuiGraphicsExtractor graphics, int x, int y, DeltaTracker deltaTracker, Player player,
                             ItemStack stack, int seed) {
        // Unlike Minecraft, no pop animation, count or durability bar is drawn.
        if (!stack.isEmpty()) {
            graphics.item(player, stack, x, y, seed);
        }
    }
}
