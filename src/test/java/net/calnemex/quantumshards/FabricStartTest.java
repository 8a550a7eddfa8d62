/*
 * Starts a single Fabric host for the whole class and checks that mod initialisation has filled
 * the game's registries and networking. The first test looks up every expected id under the mod
 * namespace and compares the building-blocks tab, in order, with ITEMS. The second checks the
 * clientbound group sync type and sends each serverbound payload through its server receiver. Both
 * tests share the host started in start and stopped in stop.
 */
package net.calnemex.quantumshards;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.List;
import java.util.UUID;

import host.Host;
import net.calnemex.quantumshards.network.EntanglementPayload;
import net.calnemex.quantumshards.network.GroupRequestPayload;
import net.calnemex.quantumshards.network.GroupSyncPayload;
import net.calnemex.quantumshards.network.InventoryVisibilityPayload;
import net.calnemex.quantumshards.network.VisibilitySnapshotPayload;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.impl.networking.ServerNetworkingImpl;
import net.minecraft.core.registries.BuiltInRegistries;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The host starts the mod through fabric.mod.json's entry points, with the mixins applied. */
class FabricStartTest {
    /**
     * nomai_wall_torch and nomai_text are checked as blocks but are absent from ITEMS, while
     * nomai_staff and nomai_mask appear only as items.
     */
    private static final List<String> BLOCKS = List.of("quantum_shard", "nomai_window", "nomai_trim",
            "nomai_spiral", "nomai_torch", "nomai_wall_torch", "nomai_text");
    /**
     * Order matters here: the last assertion compares this list with the building-blocks tab
     * entries position by position.
     */
    private static final List<String> ITEMS = List.of("quantum_shard", "nomai_window", "nomai_trim",
            "nomai_spiral", "nomai_torch", "nomai_staff", "nomai_mask");

    private static Host host;

    @BeforeAll
    static void start() {
        host = Host.startFabric();
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    @Test
    void registersBlocksItemsAndWorldgenUnderTheModNamespace() {
        // The name is passed as the assertion message, so a failure reports which id is missing.
        BLOCKS.forEach(name -> assertNotNull(BuiltInRegistries.BLOCK.getValue(QuantumShards.id(name)), name));
        ITEMS.forEach(name -> assertNotNull(BuiltInRegistries.ITEM.getValue(QuantumShards.id(name)), name));
        assertNotNull(BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(QuantumShards.id("quantum_shard")));
        assertNotNull(BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(QuantumShards.id("nomai_text")));
        assertNotNull(BuiltInRegistries.STRUCTURE_TYPE.getValue(QuantumShards.id("nomai_ruin")));
        assertNotNull(BuiltInRegistries.STRUCTURE_PROCESSOR.getValue(QuantumShards.id("quantum_ruin")));
        assertNotNull(BuiltInRegistries.TICKET_TYPE.getValue(QuantumShards.id("quantum_entanglement")));
        assertEquals(ITEMS, Host.buildingBlocks().stream()
                .map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath()).toList());
    }

    @Test
    void payloadTypesHaveCodecsAndServerReceivers() {
        // Only GroupSyncPayload is checked through the registry; the serverbound types are checked
        // by delivering them below.
        assertNotNull(PayloadTypeRegistry.clientboundPlay().get(GroupSyncPayload.TYPE));
        // A freshly generated UUID names no group the server holds, so these payloads reach the
        // receivers without any setup.
        UUID unknown = UUID.randomUUID();
        // Each delivery crosses the registered codec and fails if no receiver is registered.
        assertDoesNotThrow(() -> ServerNetworkingImpl.receiveFromClient(host.player,
                new VisibilitySnapshotPayload(0, false, List.of())));
        assertDoesNotThrow(() -> ServerNetworkingImpl.receiveFromClient(host.player,
                new InventoryVisibilityPayload(0, List.of())));
        assertDoesNotThrow(() -> ServerNetworkingImpl.receiveFromClient(host.player,
                new GroupRequestPayload(List.of(unknown))));
        assertDoesNotThrow(() -> ServerNetworkingImpl.receiveFromClient(host.player,
                new EntanglementPayload(unknown, UUID.randomUUID(), 0, 9, 1, 1)));
    }
}
