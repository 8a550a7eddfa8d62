// Stand-in for Minecraft's LevelRenderState (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.renderer.state.level;

// What the level looks like this frame.
public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
}
