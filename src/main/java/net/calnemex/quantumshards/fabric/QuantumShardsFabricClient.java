/*
 * Client-side startup that registers the special model renderers and replaces the baked models of
 * four block types. It connects QuantumShardClient to networking, with outgoing sends through
 * ClientPlayNetworking and incoming group syncs through a receiver. QuantumShardClient is then
 * driven once per client tick and once per frame after solid features are drawn, receiving the
 * camera's view rotation matrix and position.
 */
package net.calnemex.quantumshards.fabric;

import net.calnemex.quantumshards.block.custom.NomaiTorchBlock;
import net.calnemex.quantumshards.client.QuantumShardClient;
import net.calnemex.quantumshards.client.model.ModSpecialModelRenderers;
import net.calnemex.quantumshards.client.model.NomaiTextModel;
import net.calnemex.quantumshards.client.model.NomaiTorchModel;
import net.calnemex.quantumshards.fabric.block.ModBlocks;
import net.calnemex.quantumshards.fabric.client.model.NomaiWindowModel;
import net.calnemex.quantumshards.network.GroupSyncPayload;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.level.block.WallTorchBlock;

public final class QuantumShardsFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ModSpecialModelRenderers.registerFabric();
        // The checks run in order and the first matching block wins. The torch models are built
        // per state from the wall FACING or the floor ROTATION value, and any other block keeps
        // its baked model unchanged.
        ModelLoadingPlugin.register(pluginContext -> pluginContext.modifyBlockModelAfterBake()
            .register((model, context) -> {
                if (context.state().is(ModBlocks.NOMAI_WALL_TORCH)) {
                    return NomaiTorchModel.wall(model, context.state().getValue(
                        WallTorchBlock.FACING));
                }
                if (context.state().is(ModBlocks.NOMAI_TORCH)) {
                    return NomaiTorchModel.floor(model, context.state().getValue(
                        NomaiTorchBlock.ROTATION));
                }
                if (context.state().is(ModBlocks.NOMAI_WINDOW)) {
                    return new NomaiWindowModel(model);
                }
                if (context.state().is(ModBlocks.NOMAI_TEXT)) {
                    return new NomaiTextModel(model, context.state());
                }
                return model;
            }));
        QuantumShardClient.configure(payload -> {
            // canSend is false when the connected server has not declared this payload type, for
            // example a server without the mod. In that case the payload is dropped instead of
            // being sent.
            if (ClientPlayNetworking.canSend(payload.type())) {
                ClientPlayNetworking.send(payload);
            }
        });
        ClientPlayNetworking.registerGlobalReceiver(
            GroupSyncPayload.TYPE, (payload, context) -> QuantumShardClient.accept(payload));
        ClientTickEvents.END_CLIENT_TICK.register(client -> QuantumShardClient.tick());
        // This reads the camera from the level render state each frame, so rendering always uses
        // the current view rotation and position.
        LevelRenderEvents.AFTER_SOLID_FEATURES.register(context -> {
            CameraRenderState camera = context.levelState().cameraRenderState;
            QuantumShardClient.render(camera.viewRotationMatrix, camera.pos);
        });
    }
}
