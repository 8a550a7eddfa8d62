/*
 * Hooks the client side of the mod into NeoForge. It registers the staff and mask item renderers
 * and wraps the baked models of the Nomai torches and text block. It also gives QuantumShardClient
 * a way to send payloads to the server, and drives its per-tick update and its world rendering
 * after opaque geometry.
 */
package net.calnemex.quantumshards.neoforge;

import net.calnemex.quantumshards.block.custom.NomaiTorchBlock;
import net.calnemex.quantumshards.client.QuantumShardClient;
import net.calnemex.quantumshards.client.model.ModSpecialModelRenderers;
import net.calnemex.quantumshards.client.model.NomaiItemSpecialRenderer;
import net.calnemex.quantumshards.client.model.NomaiTextModel;
import net.calnemex.quantumshards.client.model.NomaiTorchModel;
import net.calnemex.quantumshards.neoforge.block.ModBlocks;
import net.minecraft.world.level.block.WallTorchBlock;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;

public final class QuantumShardsNeoForgeClient {
    private QuantumShardsNeoForgeClient() {
    }

    /**
     * Called only on the physical client. Renderer and model hooks go on the mod bus, while tick
     * and render hooks go on the game bus.
     */
    public static void register(IEventBus modBus) {
        modBus.addListener(QuantumShardsNeoForgeClient::registerSpecialModelRenderers);
        modBus.addListener(QuantumShardsNeoForgeClient::modifyModels);
        // Outbound packets from QuantumShardClient reach the server through this callback.
        QuantumShardClient.configure(payload -> ClientPacketDistributor.sendToServer(payload));
        NeoForge.EVENT_BUS.addListener(QuantumShardsNeoForgeClient::afterClientTick);
        NeoForge.EVENT_BUS.addListener(QuantumShardsNeoForgeClient::afterOpaqueFeatures);
    }

    private static void registerSpecialModelRenderers(RegisterSpecialModelRendererEvent event) {
        // Each renderer id is tied to the map codec that decodes that renderer's unbaked form.
        event.register(ModSpecialModelRenderers.NOMAI_STAFF, NomaiItemSpecialRenderer.StaffUnbaked.MAP_CODEC);
        event.register(ModSpecialModelRenderers.NOMAI_MASK, NomaiItemSpecialRenderer.MaskUnbaked.MAP_CODEC);
    }

    private static void modifyModels(ModelEvent.ModifyBakingResult event) {
        // replaceAll visits every baked block-state model. Wall torches are wrapped by facing,
        // floor torches by rotation, and the text block by its whole state, each around the
        // original model.
        event.getBakingResult().blockStateModels().replaceAll((state, model) -> {
            if (state.is(ModBlocks.NOMAI_WALL_TORCH.get())) {
                return NomaiTorchModel.wall(model, state.getValue(WallTorchBlock.FACING));
            }
            if (state.is(ModBlocks.NOMAI_TORCH.get())) {
                return NomaiTorchModel.floor(model, state.getValue(NomaiTorchBlock.ROTATION));
            }
            if (state.is(ModBlocks.NOMAI_TEXT.get())) {
                return new NomaiTextModel(model, state);
            }
            // Any other block keeps its baked model unchanged.
            return model;
        });
    }

    private static void afterClientTick(ClientTickEvent.Post event) {
        QuantumShardClient.tick();
    }

    private static void afterOpaqueFeatures(RenderLevelStageEvent.AfterOpaqueFeatures event) {
        // The camera position and model-view matrix let QuantumShardClient draw in world space
        // once opaque geometry is down.
        var camera = event.getLevelRenderState().cameraRenderState;
        QuantumShardClient.render(event.getModelViewMatrix(), camera.pos);
    }
}
