// Stand-in for Minecraft's ScreenRectangle (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.gui.navigation;

// A rectangle in GUI coordinates (origin top left).
public record ScreenRectangle(int left, int top, int width, int height) {
    public int right() {
        return left + width;
    }

    public int bottom() {
        return top + height;
    }
}
