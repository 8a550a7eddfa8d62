// Stand-in for Minecraft's GuiItemRenderState (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.renderer.state.gui;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.item.ItemStackRenderState;

import org.joml.Matrix3x2f;
import org.jspecify.annotations.Nullable;

// An item drawn in the GUI: its look, a 16x16 square at (x, y) under the pose, and the clip in force.
public final class GuiItemRenderState {
    private final String name;
    private final Matrix3x2f pose;
    private final ItemStackRenderState itemStackRenderState;
    private final int x;
    private final int y;
    private final @Nullable ScreenRectangle scissorArea;

    public GuiItemRenderState(String name, Matrix3x2f pose, ItemStackRenderState itemStackRenderState, int x, int y,
                              @Nullable ScreenRectangle scissorArea) {
        this.name = name;
        this.pose = pose;
        this.itemStackRenderState = itemStackRenderState;
        this.x = x;
        this.y = y;
        this.scissorArea = scissorArea;
    }

    public Matrix3x2f pose() {
        return pose;
    }

    public int x() {
        return x;
    }

    public int y() {
        return y;
    }

    public @Nullable ScreenRectangle scissorArea() {
        return scissorArea;
    }

    /**
     * Pose and clip are ignored; Minecraft transforms the square by the pose and clips it.
     */
    public ScreenRectangle bounds() {
        return new ScreenRectangle(x, y, 16, 16);
    }

    @Override
    public String toString() {
        return "GuiItemRenderState[" + name + " at " + x + "," + y + "]";
    }
}
