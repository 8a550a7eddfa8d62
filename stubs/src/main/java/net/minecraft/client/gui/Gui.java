// Stand-in for Minecraft's Gui (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.jspecify.annotations.Nullable;

// The client's GUI: the in-game HUD and the open screen, which this opens and closes.
public class Gui {
    private final Minecraft minecraft;
    private final Hud hud;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.hud = new Hud(minecraft);
    }

    // Closes the open screen (it is told it was removed) and opens the given one, laid out at the GUI size.
    public void setScreen(@Nullable Screen screen) {
        Screen old = minecraft.screen;
        if (old != null && old != screen) {
            old.removed();
        }
        minecraft.screen = screen;
        if (screen != null) {
            GuiGraphicsExtractor layout = new GuiGraphicsExtractor(minecraft, minecraft.gameRenderer.guiRenderState());
            screen.init(minecraft, layout.guiWidth(), layout.guiHeight());
        }
    }

    // The HUD while in a level, then the open screen above it.
    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        if (minecraft.level != null && minecraft.player != null) {
            hud.extractRenderState(graphics, deltaTracker);
        }
        Screen screen = minecraft.screen;
        if (screen != null) {
            graphics.nextStratum();
            // The mouse is always at 0, 0 here; Minecraft passes the pointer's position.
            screen.extractRenderState(graphics, 0, 0, deltaTracker.getGameTimeDeltaPartialTick(false));
        }
    }
}
