// Stand-in for Minecraft's Screen (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

// A full-screen GUI: laid out by init at the GUI size, drawn each frame, fed keys and typed characters.
public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    public int width;
    public int height;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.width = width;
        this.height = height;
        init();
    }

    protected void init() {
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractBackground(graphics, mouseX, mouseY, partialTick);
    }

    // In a level the world behind the screen is blurred; everything drawn after this goes above the blur.
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Out of a level nothing is drawn here; Minecraft draws the menu panorama.
        if (minecraft.level != null) {
            graphics.blurBeforeThisStratum();
        }
    }

    public boolean keyPressed(KeyEvent event) {
        // Only Escape is handled; Minecraft also moves focus with Tab and the arrow keys.
        if (event.isEscape() && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return false;
    }

    public boolean charTyped(CharacterEvent event) {
        return false;
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public void onClose() {
        minecraft.gui.setScreen(null);
    }

    // Called when the screen is closed or replaced.
    public void removed() {
    }
}
