// Stand-in for Fabric API's LevelRenderContext (host); not Fabric's code, written from the quantumshards mod's calls.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.minecraft.client.renderer.state.level.LevelRenderState;

// What a level render hook sees of the frame being drawn.
@FunctionalInterface
public interface LevelRenderContext {
    LevelRenderState levelState();
}
