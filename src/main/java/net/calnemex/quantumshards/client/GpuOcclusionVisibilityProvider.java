/*
 * Visibility provider that forwards each of its calls unchanged to the static
 * QuantumShardVisibilityRenderer, so every instance shares that renderer's global state.
 */
package net.calnemex.quantumshards.client;

import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4fc;

public final class GpuOcclusionVisibilityProvider implements QuantumShardVisibilityProvider {
	@Override
	public void setResultObserver(Runnable observer) {
		QuantumShardVisibilityRenderer.setResultObserver(observer);
	}

	@Override
	public void beginClientTick() {
		QuantumShardVisibilityRenderer.beginClientTick();
	}

	@Override
	public void render(Matrix4fc modelViewMatrix, Vec3 cameraPosition) {
		// The world pass hands the model-view matrix and camera position to the renderer's capture
		// step.
		QuantumShardVisibilityRenderer.captureWorld(modelViewMatrix, cameraPosition);
	}

	@Override
	public void renderGui(GuiRenderState renderState) {
		// The GUI pass hands the GUI render state to the renderer's after-GUI step.
		QuantumShardVisibilityRenderer.renderAfterGui(renderState);
	}

	@Override
	public void reset() {
		QuantumShardVisibilityRenderer.reset();
	}
}
