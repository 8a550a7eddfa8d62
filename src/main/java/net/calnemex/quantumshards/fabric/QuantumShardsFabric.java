/*
 * Sets up the mod on a Fabric server at startup. It registers the ruin structure type and
 * processor, a chunk ticket type, the blocks and items, and the network payload types, then hands
 * the registered objects to shared logic through the bind and set calls. Serverbound payloads go
 * to QuantumShardNetwork or QuantumGroupNetwork together with the sending player. Outgoing group
 * packets go through the sender given to QuantumGroupNetwork. Chunk and entity load and unload,
 * end-of-tick and server-stop events all feed QuantumShardServer, and the mod's items are appended
 * to the building blocks creative tab.
 */
package net.calnemex.quantumshards.fabric;

import net.calnemex.quantumshards.QuantumShards;
import net.calnemex.quantumshards.fabric.block.ModBlocks;
import net.calnemex.quantumshards.logic.QuantumShardServer;
import net.calnemex.quantumshards.logic.group.QuantumChunkTickets;
import net.calnemex.quantumshards.network.EntanglementPayload;
import net.calnemex.quantumshards.network.GroupRequestPayload;
import net.calnemex.quantumshards.network.GroupSyncPayload;
import net.calnemex.quantumshards.network.InventoryVisibilityPayload;
import net.calnemex.quantumshards.network.QuantumGroupNetwork;
import net.calnemex.quantumshards.network.QuantumShardNetwork;
import net.calnemex.quantumshards.network.VisibilitySnapshotPayload;
import net.calnemex.quantumshards.worldgen.ModWorldgen;
import net.calnemex.quantumshards.worldgen.NomaiRuinStructure;
import net.calnemex.quantumshards.worldgen.QuantumRuinProcessor;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.levelgen.structure.StructureType;

public final class QuantumShardsFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        // StructureType's only abstract method returns the codec, so a lambda is enough. This one
        // instance is both registered and captured by the supplier below, so ModWorldgen gets back
        // exactly the registered object.
        StructureType<NomaiRuinStructure> nomaiRuinType = () -> NomaiRuinStructure.CODEC;
        Registry.register(BuiltInRegistries.STRUCTURE_TYPE, QuantumShards.id("nomai_ruin"), nomaiRuinType);
        Registry.register(BuiltInRegistries.STRUCTURE_PROCESSOR, QuantumShards.id("quantum_ruin"), QuantumRuinProcessor.CODEC);
        ModWorldgen.bindNomaiRuinStructureType(() -> nomaiRuinType);
        // Registry.register returns the instance it was given, so the bound supplier yields the
        // registered ticket type rather than an unregistered copy.
        TicketType entanglementTicket = Registry.register(
            BuiltInRegistries.TICKET_TYPE, QuantumShards.id("quantum_entanglement"),
            new TicketType(0L, 10));
        QuantumChunkTickets.bindEntanglement(() -> entanglementTicket);
        // The method body is empty; calling it forces ModBlocks to load, and its static
        // initializers do the actual block, item and block entity registration.
        ModBlocks.register();
        // Each payload type and its stream codec is registered before the receivers below are
        // attached to the same type, because Fabric needs a type's codec to be known before a
        // receiver can be bound to it.
        PayloadTypeRegistry.serverboundPlay().register(
            VisibilitySnapshotPayload.TYPE, VisibilitySnapshotPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(
            InventoryVisibilityPayload.TYPE, InventoryVisibilityPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(
            GroupRequestPayload.TYPE, GroupRequestPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(
            EntanglementPayload.TYPE, EntanglementPayload.STREAM_CODEC);
        // This is the only clientbound type here; the client initializer registers its receiver.
        PayloadTypeRegistry.clientboundPlay().register(
            GroupSyncPayload.TYPE, GroupSyncPayload.STREAM_CODEC);
        // Each receiver passes the sending player from the networking context along with the
        // decoded payload.
        ServerPlayNetworking.registerGlobalReceiver(
            VisibilitySnapshotPayload.TYPE,
            (payload, context) -> QuantumShardNetwork.handleVisibilitySnapshot(
                context.player(), payload));
        ServerPlayNetworking.registerGlobalReceiver(
            InventoryVisibilityPayload.TYPE,
            (payload, context) -> QuantumShardNetwork.handleInventoryVisibility(
                context.player(), payload));
        ServerPlayNetworking.registerGlobalReceiver(
            GroupRequestPayload.TYPE,
            (payload, context) -> QuantumGroupNetwork.handleRequest(
                context.player(), payload));
        ServerPlayNetworking.registerGlobalReceiver(
            EntanglementPayload.TYPE,
            (payload, context) -> QuantumShardNetwork.handleEntanglement(
                context.player(), payload));
        // QuantumGroupNetwork gets a function instead of calling Fabric directly, so all of its
        // outgoing packets leave through ServerPlayNetworking.send.
        QuantumGroupNetwork.setSender(
            (player, payload) -> ServerPlayNetworking.send(player, payload));
        // The generated flag is dropped, so chunkLoaded runs the same way for freshly generated
        // chunks and for chunks loaded from disk.
        ServerChunkEvents.CHUNK_LOAD.register(
            (level, chunk, generated) -> QuantumShardServer.chunkLoaded(level, chunk));
        ServerChunkEvents.CHUNK_UNLOAD.register(QuantumShardServer::chunkUnloading);
        ServerEntityEvents.ENTITY_LOAD.register(QuantumShardServer::entityLoaded);
        ServerEntityEvents.ENTITY_UNLOAD.register(QuantumShardServer::entityUnloading);
        ServerTickEvents.END_SERVER_TICK.register(QuantumShardServer::tick);
        // clear runs after the server has fully stopped, so whatever QuantumShardServer holds is
        // reset before another server starts in the same process.
        ServerLifecycleEvents.SERVER_STOPPED.register(QuantumShardServer::clear);
        // The entries are appended in this order after the tab's existing contents. The torch
        // appears through its item, which stands for both the floor and wall torch blocks.
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.BUILDING_BLOCKS)
            .register(output -> {
                output.accept(ModBlocks.QUANTUM_SHARD);
                output.accept(ModBlocks.NOMAI_WINDOW);
                output.accept(ModBlocks.NOMAI_TRIM);
                output.accept(ModBlocks.NOMAI_SPIRAL);
                output.accept(ModBlocks.NOMAI_TORCH_ITEM);
                output.accept(ModBlocks.NOMAI_STAFF);
                output.accept(ModBlocks.NOMAI_MASK);
            });
    }
}
