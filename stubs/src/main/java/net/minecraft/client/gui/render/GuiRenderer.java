// Stand-in for Minecraft's GuiRenderer (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.gui.render;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.BlitRenderState;
import net.minecraft.client.renderer.state.gui.GuiItemRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

/**
 * Prepares a frame's GUI for drawing: every item is drawn into its own 16x16 cell of the item
 * atlas and shown by a blit of that cell, placed in the item's stratum. Without a GPU device the
 * atlas has no texture, so the blits carry an empty texture setup.
 */
public class GuiRenderer {
    private static final int ATLAS_SIZE = 512;
    private static final int CELL = 16;

    private final GuiRenderState renderState;
    private int nextCell;

    public GuiRenderer(GuiRenderState renderState) {
        this.renderState = renderState;
    }

    // Draws the frame's GUI once its items are prepared; headless there is no device, so drawing stops there.
    public void render() {
        prepareItems();
    }

    private void prepareItems() {
        nextCell = 0;
        renderState.forEachItem(this::prepareItem);
    }

    private void prepareItem(GuiItemRenderState item) {
        int cellsPerRow = ATLAS_SIZE / CELL;
        // Cells wrap after 32 x 32 items, so the 1025th reuses cell 0; Minecraft instead makes a
        // larger atlas.
        int cell = nextCell++ % (cellsPerRow * cellsPerRow);
        float u0 = (float) (cell % cellsPerRow * CELL) / ATLAS_SIZE;
        float v0 = (float) (cell / cellsPerRow * CELL) / ATLAS_SIZE;
        float size = (float) CELL / ATLAS_SIZE;
        BlitRenderState blit = new BlitRenderState(RenderPipelines.GUI_TEXTURED_PREMULTIPLIED_ALPHA,
                new TextureSetup(null, null), item.pose(), item.x(), item.y(), item.x() + CELL, item.y() + CELL,
                u0, u0 + size, v0, v0 + size, -1, item.scissorArea(), item.bounds());
        renderState.submitBlitFromItemAtlas(item, blit);
    }
}
