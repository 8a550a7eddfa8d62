// Stand-in for Minecraft's WindowRenderState (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.renderer.state;

// The window's size in pixels and the GUI scale (GUI coordinates are pixels divided by it).
public class WindowRenderState {
    public int width = 854;
    public int height = 480;
    public int guiScale = 2;
}
