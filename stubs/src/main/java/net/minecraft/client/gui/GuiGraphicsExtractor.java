// Stand-in for Minecraft's GuiGraphicsExtractor (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.WindowRenderState;
import net.minecraft.client.renderer.state.gui.BlitRenderState;
import net.minecraft.client.renderer.state.gui.GuiItemRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Turns GUI drawing calls into a frame's GuiRenderState, in GUI coordinates (window pixels divided
 * by the GUI scale) under the current pose.
 */
public class GuiGraphicsExtractor {
    private final Minecraft minecraft;
    private final GuiRenderState guiRenderState;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public GuiGraphicsExtractor(Minecraft minecraft, GuiRenderState guiRenderState) {
        this.minecraft = minecraft;
        this.guiRenderState = guiRenderState;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public int guiWidth() {
        WindowRenderState window = minecraft.gameRenderer.gameRenderState().windowRenderState;
        return (window.width + window.guiScale - 1) / window.guiScale;
    }

    public int guiHeight() {
        WindowRenderState window = minecraft.gameRenderer.gameRenderState().windowRenderState;
        return (window.height + window.guiScale - 1) / window.guiScale;
    }

    public void nextStratum() {
        guiRenderState.nextStratum();
    }

    public void blurBeforeThisStratum() {
        guiRenderState.blurBeforeThisStratum();
    }

    // Draws the stack as a 16x16 item at (x, y); seed varies random model choices per slot.
    public void item(LivingEntity owner, ItemStack stack, int x, int y, int seed) {
        if (stack.isEmpty()) {
            return;
        }
        ItemStackRenderState itemState = new ItemStackRenderState();
        minecraft.getItemModelResolver().updateForTopItem(itemState, stack, minecraft.level, owner, seed);
        if (!itemState.isEmpty()) {
            // The scissor area is always null in this stub, unlike Minecraft, which passes the
            // innermost scissor rectangle pushed on its GuiGraphics, so items are never clipped
            // here.
            guiRenderState.addItem(new GuiItemRenderState(String.valueOf(stack.getItem()), new Matrix3x2f(pose),
                    itemState, x, y, null));
        }
    }

    // Draws width x height at (x, y) from the region (u, v, uWidth, vHeight) of a textureWidth x textureHeight texture.
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        Matrix3x2f matrix = new Matrix3x2f(pose);
        // The texture argument is ignored and the setup left empty, unlike Minecraft, which looks
        // the texture up in its texture manager; no scissor is applied either.
        guiRenderState.submitGuiElement(new BlitRenderState(pipeline, new TextureSetup(null, null), matrix,
                x, y, x + width, y + height,
                u / textureWidth, (u + uWidth) / textureWidth, v / textureHeight, (v + vHeight) / textureHeight,
                -1, null, bounds(matrix, x, y, width, height)));
    }

    private static ScreenRectangle bounds(Matrix3x2f matrix, int x, int y, int width, int height) {
        Vector2f min = new Vector2f(Float.POSITIVE_INFINITY);
        Vector2f max = new Vector2f(Float.NEGATIVE_INFINITY);
        for (int corner = 0; corner < 4; corner++) {
            Vector2f point = matrix.transformPosition(new Vector2f(
                    (corner & 1) == 0 ? x : x + width, (corner & 2) == 0 ? y : y + height));
            min.min(point);
            max.max(point);
        }
        int left = (int) Math.floor(min.x);
        int top = (int) Math.floor(min.y);
        return new ScreenRectangle(left, top, (int) Math.ceil(max.x) - left, (int) Math.ceil(max.y) - top);
    }
}
