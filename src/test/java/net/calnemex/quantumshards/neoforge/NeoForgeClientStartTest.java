/*
 * Starts the NeoForge host with its client side and checks that both special renderer ids resolve.
 * It runs a model load for the Nomai torch's default state alone, and the installed model must be
 * the torch wrapper. It then swaps in a provider that counts client ticks and level renders, and
 * two host ticks must reach it as exactly two of each. The counts live in static fields that
 * Counter increments and the test reads.
 */
package net.calnemex.quantumshards.neoforge;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import host.Host;
import net.calnemex.quantumshards.QuantumShards;
import net.calnemex.quantumshards.client.QuantumShardVisibilityDetection;
import net.calnemex.quantumshards.client.QuantumShardVisibilityProvider;
import net.calnemex.quantumshards.client.model.ModSpecialModelRenderers;
import net.calnemex.quantumshards.client.model.NomaiTorchModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4fc;
import org.junit.jupiter.api.Test;

/**
 * The NeoForge start with the client dist: the client registration registers the special item renderers, wraps the Nomai models at
 * the model load, and hooks the client tick and the level render (which drive shard visibility detection).
 */
class NeoForgeClientStartTest {
    /**
     * Incremented only by Counter and read once after the two ticks; nothing resets these fields.
     */
    private static int ticks;
    private static int renders;

    @Test
    void clientRegistrationHooksRenderersModelsTickAndRender() {
        Host host = Host.startNeoForge();
        assertNotNull(SpecialModelRenderers.ID_MAPPER.getValue(ModSpecialModelRenderers.NOMAI_STAFF));
        assertNotNull(SpecialModelRenderers.ID_MAPPER.getValue(ModSpecialModelRenderers.NOMAI_MASK));
        BlockState torch = BuiltInRegistries.BLOCK.getValue(QuantumShards.id("nomai_torch")).defaultBlockState();
        // The map holds only the torch state, so the wrapper is built around the stub Baked model.
        host.loadModels(Map.of(torch, new Baked()));
        assertInstanceOf(NomaiTorchModel.class, host.client.getModelManager().getBlockStateModel(torch));

        // Set after start and the model load, so Counter sees only the calls made by the two ticks
        // below.
        QuantumShardVisibilityDetection.setProvider(new Counter());
        host.tick(2);
        // Both counts must be exact: one client tick and one level render per host tick.
        assertTrue(ticks == 2 && renders == 2);
        host.stop();
    }

    /**
     * A stub model with no parts, no particle material and zero flags; it exists only to be
     * wrapped.
     */
    private static final class Baked implements BlockStateModel {
        @Override
        public void collectParts(RandomSource random, List<BlockStateModelPart> parts) {
        }

        @Override
        public Material.Baked particleMaterial() {
            return null;
        }

        @Override
        public int materialFlags() {
            return 0;
        }
    }

    /** Counts the client ticks and level renders that reach visibility detection. */
    private static final class Counter implements QuantumShardVisibilityProvider {
        @Override
        public void beginClientTick() {
            ticks++;
        }

        @Override
        public void render(Matrix4fc modelViewMatrix, Vec3 cameraPosition) {
            renders++;
        }

        /**
         * The remaining hooks do nothing: only tick and render calls are counted.
         */
        @Override
        public void setResultObserver(Runnable observer) {
        }

        @Override
        public void renderGui(GuiRenderState renderState) {
        }

        @Override
        public void reset() {
        }
    }
}
