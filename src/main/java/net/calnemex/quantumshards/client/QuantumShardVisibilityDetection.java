/*
 * Gives static access to whichever visibility provider is active and forwards tick, world-render,
 * GUI-render and reset calls to it. Swapping providers resets the old provider, drops all stored
 * results (firing hidden events), and hands the new provider the remembered result observer.
 */
package net.calnemex.quantumshards.client;

import java.util.Objects;

import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4fc;

public final class QuantumShardVisibilityDetection {
    private static QuantumShardVisibilityProvider provider = new GpuOcclusionVisibilityProvider();
    private static Runnable resultObserver = () -> {
    };

    private QuantumShardVisibilityDetection() {
    }

    /**
     * Passing the current instance returns early, so a live provider is not reset by mistake.
     */
    public static void setProvider(QuantumShardVisibilityProvider replacement) {
        Objects.requireNonNull(replacement, "replacement");
        if (provider == replacement) return;
        provider.reset();
        QuantumShardVisibility.clearResults();
        provider = replacement;
        provider.setResultObserver(resultObserver);
    }

    /**
     * The observer is stored before it is forwarded, so any provider installed later receives it
     * as well.
     */
    public static void setResultObserver(Runnable observer) {
        resultObserver = Objects.requireNonNull(observer, "observer");
        provider.setResultObserver(observer);
    }

    public static void beginClientTick() {
        provider.beginClientTick();
    }

    public static void render(Matrix4fc modelViewMatrix, Vec3 cameraPosition) {
        provider.render(modelViewMatrix, cameraPosition);
    }

    public static void renderGui(GuiRenderState renderState) {
        provider.renderGui(renderState);
    }

    public static void reset() {
        provider.reset();
    }
}
