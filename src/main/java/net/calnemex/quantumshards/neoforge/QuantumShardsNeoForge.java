/*
 * Registers the mod's chunk-ticket type, ruin structure type, ruin processor codec, blocks,
 * creative-tab entries and network payloads with NeoForge. It then forwards server-side chunk,
 * entity, tick and shutdown events to QuantumShardServer. The registry holders handed to
 * ModWorldgen and QuantumChunkTickets resolve only once NeoForge fires the registry events. Client
 * packets are routed to QuantumShardNetwork or QuantumGroupNetwork, and client-only setup is left
 * to QuantumShardsNeoForgeClient on the client dist.
 */
package net.calnemex.quantumshards.neoforge;

import com.mojang.serialization.MapCodec;

import net.calnemex.quantumshards.client.QuantumShardClient;
import net.calnemex.quantumshards.logic.QuantumShardServer;
import net.calnemex.quantumshards.logic.group.QuantumChunkTickets;
import net.calnemex.quantumshards.neoforge.block.ModBlocks;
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
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod("quantumshards")
public final class QuantumShardsNeoForge {
    /**
     * Every payload registrar below uses this version, and NeoForge compares it between client and
     * server when they connect.
     */
    private static final String NETWORK_VERSION = "1";

    private static final DeferredRegister<TicketType> TICKET_TYPES = DeferredRegister.create(
        BuiltInRegistries.TICKET_TYPE,
        "quantumshards"
    );
    private static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES = DeferredRegister.create(
        BuiltInRegistries.STRUCTURE_TYPE,
        "quantumshards"
    );
    private static final DeferredRegister<MapCodec<? extends StructureProcessor>> STRUCTURE_PROCESSORS = DeferredRegister.create(
        BuiltInRegistries.STRUCTURE_PROCESSOR,
        "quantumshards"
    );
    /**
     * The outer lambda is the registry supplier; the inner one implements StructureType's single
     * codec() method and returns the ruin structure's codec.
     */
    private static final DeferredHolder<StructureType<?>, StructureType<NomaiRuinStructure>> NOMAI_RUIN = STRUCTURE_TYPES.register(
        "nomai_ruin",
        () -> () -> NomaiRuinStructure.CODEC
    );
    @SuppressWarnings("unused")
    private static final DeferredHolder<MapCodec<? extends StructureProcessor>, MapCodec<QuantumRuinProcessor>> QUANTUM_RUIN_PROCESSOR = STRUCTURE_PROCESSORS.register(
        "quantum_ruin",
        () -> QuantumRuinProcessor.CODEC
    );
    /**
     * The ticket type exists only after the TICKET_TYPES registry event has run, so during
     * construction only this holder can be handed on.
     */
    private static final DeferredHolder<TicketType, TicketType> ENTANGLEMENT_TICKET = TICKET_TYPES.register(
        "quantum_entanglement",
        () -> new TicketType(0L, 10)
    );

    /**
     * NeoForge calls this once with the mod's event bus. The deferred registers are attached first
     * so their entries are queued for the registry events. Listeners for mod lifecycle events go
     * on modBus, and gameplay listeners go on the global NeoForge bus.
     */
    public QuantumShardsNeoForge(IEventBus modBus) {
        TICKET_TYPES.register(modBus);
        STRUCTURE_TYPES.register(modBus);
        STRUCTURE_PROCESSORS.register(modBus);
        // These calls pass holders, not values, because calling get() on a DeferredHolder before
        // its registry is populated fails.
        ModWorldgen.bindNomaiRuinStructureType(NOMAI_RUIN);
        QuantumChunkTickets.bindEntanglement(ENTANGLEMENT_TICKET);
        ModBlocks.register(modBus);
        modBus.addListener(QuantumShardsNeoForge::addCreative);
        modBus.addListener(QuantumShardsNeoForge::registerPayloads);
        NeoForge.EVENT_BUS.addListener(QuantumShardsNeoForge::chunkLoaded);
        NeoForge.EVENT_BUS.addListener(QuantumShardsNeoForge::chunkUnloading);
        NeoForge.EVENT_BUS.addListener(QuantumShardsNeoForge::entityLoaded);
        NeoForge.EVENT_BUS.addListener(QuantumShardsNeoForge::entityUnloading);
        NeoForge.EVENT_BUS.addListener(QuantumShardsNeoForge::serverTicked);
        NeoForge.EVENT_BUS.addListener(QuantumShardsNeoForge::serverStopped);
        // Client setup is reached only on the physical client, so its client-only event classes
        // are never loaded on a dedicated server.
        if (FMLEnvironment.getDist() == Dist.CLIENT) {
            QuantumShardsNeoForgeClient.register(modBus);
        }
    }

    private static void chunkLoaded(ChunkEvent.Load event) {
        // Chunk and entity events also fire for client levels. The ServerLevel pattern here, and
        // in the three handlers below, limits QuantumShardServer to server worlds and gives it the
        // typed level.
        if (event.getLevel() instanceof ServerLevel level) {
            QuantumShardServer.chunkLoaded(level, event.getChunk());
        }
    }

    private static void chunkUnloading(ChunkEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            QuantumShardServer.chunkUnloading(level, event.getChunk());
        }
    }

    private static void entityLoaded(EntityJoinLevelEvent event) {
        if (event.getLevel() instanceof ServerLevel level) {
            QuantumShardServer.entityLoaded(event.getEntity(), level);
        }
    }

    private static void entityUnloading(EntityLeaveLevelEvent event) {
        if (event.getLevel() instanceof ServerLevel level) {
            QuantumShardServer.entityUnloading(event.getEntity(), level);
        }
    }

    /**
     * Post fires after each server tick has run, so QuantumShardServer sees the state that tick
     * left.
     */
    private static void serverTicked(ServerTickEvent.Post event) {
        QuantumShardServer.tick(event.getServer());
    }

    /**
     * Runs once the server has fully stopped and hands that server over, so whatever
     * QuantumShardServer keeps for it can be cleared before another world opens in the same game
     * session.
     */
    private static void serverStopped(ServerStoppedEvent event) {
        QuantumShardServer.clear(event.getServer());
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Four payloads travel from client to server and GroupSyncPayload travels from server to
        // client. Each registration pairs a payload type with its stream codec and a handler.
        event.registrar(NETWORK_VERSION).playToServer(
            VisibilitySnapshotPayload.TYPE,
            VisibilitySnapshotPayload.STREAM_CODEC,
            (payload, context) -> {
                // For a play-to-server payload the context player is the sender. The pattern check
                // skips anything that is not a ServerPlayer instead of casting.
                if (context.player() instanceof ServerPlayer sender) {
                    QuantumShardNetwork.handleVisibilitySnapshot(sender, payload);
                }
            }
        );
        event.registrar(NETWORK_VERSION).playToServer(
            GroupRequestPayload.TYPE,
            GroupRequestPayload.STREAM_CODEC,
            (payload, context) -> {
                if (context.player() instanceof ServerPlayer sender) {
                    QuantumGroupNetwork.handleRequest(sender, payload);
                }
            }
        );
        event.registrar(NETWORK_VERSION).playToServer(
            EntanglementPayload.TYPE,
            EntanglementPayload.STREAM_CODEC,
            (payload, context) -> {
                if (context.player() instanceof ServerPlayer sender) {
                    QuantumShardNetwork.handleEntanglement(sender, payload);
                }
            }
        );
        // This is the only client-bound payload, and its handler runs on the receiving client.
        event.registrar(NETWORK_VERSION).playToClient(
            GroupSyncPayload.TYPE,
            GroupSyncPayload.STREAM_CODEC,
            (payload, context) -> QuantumShardClient.accept(payload)
        );
        // Gives QuantumGroupNetwork the NeoForge send call as a callback, the outbound half of the
        // GroupSyncPayload registration above. It is set while payloads are registered, before any
        // player can connect.
        QuantumGroupNetwork.setSender((player, payload) -> PacketDistributor.sendToPlayer(player, payload));
        event.registrar(NETWORK_VERSION).playToServer(
            InventoryVisibilityPayload.TYPE,
            InventoryVisibilityPayload.STREAM_CODEC,
            (payload, context) -> {
                if (context.player() instanceof ServerPlayer sender) {
                    QuantumShardNetwork.handleInventoryVisibility(sender, payload);
                }
            }
        );
    }

    private static void addCreative(BuildCreativeModeTabContentsEvent event) {
        // Resource keys are interned, so an identity comparison is enough. All seven items go into
        // the building blocks tab only, in the order they are accepted here.
        if (event.getTabKey() == CreativeModeTabs.BUILDING_BLOCKS) {
            event.accept(ModBlocks.QUANTUM_SHARD.get());
            event.accept(ModBlocks.NOMAI_WINDOW.get());
            event.accept(ModBlocks.NOMAI_TRIM.get());
            event.accept(ModBlocks.NOMAI_SPIRAL.get());
            event.accept(ModBlocks.NOMAI_TORCH_ITEM.get());
            event.accept(ModBlocks.NOMAI_STAFF.get());
            event.accept(ModBlocks.NOMAI_MASK.get());
        }
    }
}
