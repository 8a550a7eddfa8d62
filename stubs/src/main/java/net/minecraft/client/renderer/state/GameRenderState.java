// Stand-in for Minecraft's GameRenderState (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.renderer.state;

import net.minecraft.client.renderer.state.level.LevelRenderState;

// Everything a frame draws, extracted from the client before drawing.
public class GameRenderState {
    public final WindowRenderState windowRenderState = new WindowRenderState();
    public final LevelRenderState levelRenderState = new LevelRenderState();
}
