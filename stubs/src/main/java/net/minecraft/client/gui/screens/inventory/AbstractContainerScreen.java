// Stand-in for Minecraft's AbstractContainerScreen (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * A screen showing a menu: an imageWidth x imageHeight panel centred on screen, with each active
 * slot's item drawn at the slot's position inside the panel.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected final int imageWidth;
    protected final int imageHeight;
    protected int leftPos;
    protected int topPos;

    protected AbstractContainerScreen(T menu, Component title, int imageWidth, int imageHeight) {
        super(title);
        this.menu = menu;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // No panel, labels or tooltip are drawn here, unlike Minecraft.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.pose().pushMatrix();
        graphics.pose().translate(leftPos, topPos);
        extractSlots(graphics, mouseX - leftPos, mouseY - topPos);
        graphics.pose().popMatrix();
    }

    // Closing the screen closes the menu on the server and on the client.
    @Override
    public void onClose() {
        // This closes the server's menu directly, where Minecraft's client sends a close packet.
        minecraft.player.connection.getServerPlayer().closeContainer();
        minecraft.player.closeContainer();
        super.onClose();
    }

    protected void extractSlots(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        for (Slot slot : menu.slots) {
            if (slot.isActive()) {
                extractSlot(graphics, slot, mouseX, mouseY);
            }
        }
    }

    // The slot's item at the slot's position; the seed flattens that position by the panel width.
    protected void extractSlot(GuiGraphicsExtractor graphics, Slot slot, int mouseX, int mouseY) {
        ItemStack stack = slot.getItem();
        if (!stack.isEmpty()) {
            graphics.item(minecraft.player, stack, slot.x, slot.y, slot.x + slot.y * imageWidth);
        }
    }
}
