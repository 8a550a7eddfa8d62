/*
 * Starts the Fabric host and checks that the staff and mask special renderer ids resolve. It then
 * runs a model load where four Nomai block states and stone all share one stub baked model. After
 * the load, each Nomai state's model is read back through the client's model manager and must be a
 * Nomai wrapper type. Stone must come back as the very same stub instance, so only the Nomai
 * blocks get wrapped.
 */
package net.calnemex.quantumshards.client;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Host;
import net.calnemex.quantumshards.QuantumShards;
import net.calnemex.quantumshards.client.model.ModSpecialModelRenderers;
import net.calnemex.quantumshards.client.model.NomaiTextModel;
import net.calnemex.quantumshards.client.model.NomaiTorchModel;
import net.calnemex.quantumshards.fabric.client.model.NomaiWindowModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

/**
 * The Fabric start, client half: fabric.mod.json's client entry point registers the special item renderers and wraps the
 * Nomai block models at the client's model load (its networking and tick hooks are the group cache and snapshot tests' path).
 */
class FabricClientStartTest {
    /**
     * A do-nothing baked model with no parts, no particle material and zero flags. One shared
     * instance lets the stone check use identity, because an unwrapped model must come back as
     * exactly this object.
     */
    private static final BlockStateModel BAKED = new BlockStateModel() {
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
    };

    @Test
    void clientEntryPointHooksModelsAndSpecialRenderers() {
        Host host = Host.startFabric();
        // A non-null lookup shows that the renderer id was registered during start.
        assertNotNull(SpecialModelRenderers.ID_MAPPER.getValue(ModSpecialModelRenderers.NOMAI_STAFF));
        assertNotNull(SpecialModelRenderers.ID_MAPPER.getValue(ModSpecialModelRenderers.NOMAI_MASK));

        // Only default states are baked, so the lookups below must also use default states to find
        // them.
        Map<BlockState, BlockStateModel> baked = new HashMap<>();
        List.of("nomai_torch", "nomai_wall_torch", "nomai_window", "nomai_text").forEach(name ->
                baked.put(BuiltInRegistries.BLOCK.getValue(QuantumShards.id(name)).defaultBlockState(), BAKED));
        // Stone is the control case: a vanilla state that must pass through the load unwrapped.
        baked.put(Blocks.STONE.defaultBlockState(), BAKED);
        host.loadModels(baked);

        assertInstanceOf(NomaiTorchModel.class, model(host, "nomai_torch"));
        assertInstanceOf(NomaiTorchModel.class, model(host, "nomai_wall_torch"));
        assertInstanceOf(NomaiWindowModel.class, model(host, "nomai_window"));
        assertInstanceOf(NomaiTextModel.class, model(host, "nomai_text"));
        // assertSame, not equals: the load must hand back the stub itself for a non-Nomai block,
        // not a wrapper or a copy.
        assertSame(BAKED, host.client.getModelManager().getBlockStateModel(Blocks.STONE.defaultBlockState()));
        host.stop();
    }

    /**
     * Resolves the block by the mod's id and reads the model that the last loadModels installed
     * for its default state.
     */
    private static BlockStateModel model(Host host, String block) {
        return host.client.getModelManager().getBlockStateModel(
                BuiltInRegistries.BLOCK.getValue(QuantumShards.id(block)).defaultBlockState());
    }
}
