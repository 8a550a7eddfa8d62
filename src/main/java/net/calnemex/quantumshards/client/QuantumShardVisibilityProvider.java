/*
 * Defines the calls the detection front forwards: a result observer, per-tick setup, world and GUI
 * rendering, and reset.
 */
package net.calnemex.quantumshards.client;

import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4fc;

public interface QuantumShardVisibilityProvider {
    void setResultObserver(Runnable observer);

    void beginClientTick();

    void render(Matrix4fc modelViewMatrix, Vec3 cameraPosition);

    void renderGui(GuiRenderState renderState);

    void reset();
}
