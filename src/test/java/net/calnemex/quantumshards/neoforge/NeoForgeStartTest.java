/*
 * Starts the NeoForge host once for the whole class and stops it after all tests, so the three
 * tests share one server and player. The first test checks the mod's blocks, block entity types,
 * structure type, structure processor and ticket type in the built-in registries. It also checks
 * that the building blocks tab lists the mod's items in a fixed order. The second test hands each
 * payload to NeoForge's network registry in the direction it travels and expects no exception. The
 * third places a shard and expects its group to report five arrangements after one tick.
 */
package net.calnemex.quantumshards.neoforge;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.List;
import java.util.UUID;

import host.Host;
import net.calnemex.quantumshards.QuantumShards;
import net.calnemex.quantumshards.block.entity.QuantumShardBlockEntity;
import net.calnemex.quantumshards.item.QuantumShardStacks;
import net.calnemex.quantumshards.logic.group.QuantumGroupStore;
import net.calnemex.quantumshards.network.EntanglementPayload;
import net.calnemex.quantumshards.network.GroupRequestPayload;
import net.calnemex.quantumshards.network.GroupSyncPayload;
import net.calnemex.quantumshards.network.InventoryVisibilityPayload;
import net.calnemex.quantumshards.network.VisibilitySnapshotPayload;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The NeoForge start, and a placed shard's group from it: FML constructs the @Mod class with a mod bus. */
class NeoForgeStartTest {
    /**
     * Shared by every test, so state left by one test, such as a placed shard, remains for the
     * next.
     */
    private static Host host;

    @BeforeAll
    static void start() {
        host = Host.startNeoForge();
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    @Test
    void deferredRegistersFillTheRegistriesAndTheCreativeTab() {
        List.of("quantum_shard", "nomai_window", "nomai_trim", "nomai_spiral", "nomai_torch", "nomai_wall_torch",
                "nomai_text").forEach(name -> assertNotNull(BuiltInRegistries.BLOCK.getValue(QuantumShards.id(name))));
        assertNotNull(BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(QuantumShards.id("quantum_shard")));
        assertNotNull(BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(QuantumShards.id("nomai_text")));
        assertNotNull(BuiltInRegistries.STRUCTURE_TYPE.getValue(QuantumShards.id("nomai_ruin")));
        assertNotNull(BuiltInRegistries.STRUCTURE_PROCESSOR.getValue(QuantumShards.id("quantum_ruin")));
        assertNotNull(BuiltInRegistries.TICKET_TYPE.getValue(QuantumShards.id("quantum_entanglement")));
        // The tab must match this exact list and order; nomai_wall_torch and nomai_text are
        // registered blocks but are not expected as tab items.
        assertEquals(List.of("quantum_shard", "nomai_window", "nomai_trim", "nomai_spiral", "nomai_torch",
                        "nomai_staff", "nomai_mask"),
                Host.buildingBlocks().stream().map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath()).toList());
    }

    @Test
    void payloadHandlersAreRegistered() {
        // A random id names no group the server knows, so the handlers run with an id they cannot
        // find.
        UUID unknown = UUID.randomUUID();
        // Each receive must reach a registered handler and return without throwing; the payloads
        // carry only zeros and empty lists.
        assertDoesNotThrow(() -> NetworkRegistry.receiveFromClient(host.player, new VisibilitySnapshotPayload(0, false, List.of())));
        assertDoesNotThrow(() -> NetworkRegistry.receiveFromClient(host.player, new InventoryVisibilityPayload(0, List.of())));
        assertDoesNotThrow(() -> NetworkRegistry.receiveFromClient(host.player, new GroupRequestPayload(List.of(unknown))));
        assertDoesNotThrow(() -> NetworkRegistry.receiveFromClient(host.player,
                new EntanglementPayload(unknown, UUID.randomUUID(), 0, 9, 1, 1)));
        // The one server-to-client payload travels the other way, through sendToPlayer.
        assertDoesNotThrow(() -> NetworkRegistry.sendToPlayer(host.player, new GroupSyncPayload(List.of())));
    }

    @Test
    void placedShardGetsItsGroup() {
        // The shard goes on top of this floor block, which is why its entity is read at
        // floor.above().
        BlockPos floor = new BlockPos(1, -1, 4);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, QuantumShardStacks.create());
        host.player.gameMode.useItemOn(host.player, host.server.overworld(), host.player.getMainHandItem(),
                InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false));
        // The block entity exists right after the use, before any tick has run.
        QuantumShardBlockEntity shard = assertInstanceOf(QuantumShardBlockEntity.class,
                host.server.overworld().getBlockEntity(floor.above()));

        // The group id is read, and its group looked up, only after this server tick, not at
        // placement.
        host.tick(1);

        assertEquals(5, QuantumGroupStore.get(host.server).find(shard.groupId().orElseThrow()).orElseThrow()
                .arrangementCount());
    }
}
