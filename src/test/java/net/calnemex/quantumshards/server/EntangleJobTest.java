/*
 * Merges two solo groups in survival by picking up one group's shard stack and, after sending the
 * entanglement claim, left-clicking it onto the other's. It checks the combined stack, the store,
 * and the sync sent to the player, which must carry the surviving group and an alias from the old
 * id. A stack still tagged with the old id must then stack onto the survivor without a claim. The
 * alias must also survive a server restart.
 */
package net.calnemex.quantumshards.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;
import java.util.stream.IntStream;

import host.Host;
import net.calnemex.quantumshards.item.QuantumShardStacks;
import net.calnemex.quantumshards.logic.QuantumShardDestination;
import net.calnemex.quantumshards.logic.QuantumShardInventoryLocation;
import net.calnemex.quantumshards.logic.group.QuantumGroup;
import net.calnemex.quantumshards.logic.group.QuantumGroupReference;
import net.calnemex.quantumshards.logic.group.QuantumGroupStore;
import net.calnemex.quantumshards.network.EntanglementPayload;
import net.calnemex.quantumshards.network.GroupSyncPayload;
import net.fabricmc.fabric.impl.networking.ServerNetworkingImpl;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** In survival, a claimed left click of one group's stack onto another's merges the groups. */
class EntangleJobTest {
    @Test
    void claimedStackingMergesGroupsAndCombinesTheStacks() {
        Host host = Host.startFabric();
        ServerPlayer player = host.player;
        QuantumGroupStore store = QuantumGroupStore.get(host.server);
        UUID clickedGroup = soloGroup(host);
        UUID carriedGroup = soloGroup(host);
        player.getInventory().setItem(0, QuantumShardStacks.create(clickedGroup, 1));
        player.getInventory().setItem(1, QuantumShardStacks.create(carriedGroup, 1));
        // Three ticks run before the packet queue is drained.
        host.tick(3);
        // Empties the outgoing queue so the sync check below sees only what the merge sends.
        ServerNetworkingImpl.drainClientbound(player);

        AbstractContainerMenu menu = player.inventoryMenu;
        // Menu slot 37 is inventory slot 1, so this picks up the carried group's stack onto the
        // cursor.
        menu.clicked(37, 0, ContainerInput.PICKUP, player);
        // The claim has to arrive before the click that drops the carried stack onto the target.
        ServerNetworkingImpl.receiveFromClient(player,
                new EntanglementPayload(clickedGroup, carriedGroup, menu.containerId, 36, 1, 1));
        // Dropping onto slot 36, the clicked group's stack, stacks the two only because the claim
        // was made.
        menu.clicked(36, 0, ContainerInput.PICKUP, player);

        assertTrue(menu.getCarried().isEmpty());
        assertEquals(2, menu.getSlot(36).getItem().getCount());
        assertEquals(clickedGroup, groupOf(menu.getSlot(36).getItem()));
        assertEquals(List.of(clickedGroup), store.groups().stream().map(QuantumGroup::id).toList());
        assertEquals(2, store.find(clickedGroup).orElseThrow().totalCount());
        assertEquals(clickedGroup, store.canonicalId(carriedGroup));
        // Some sync after the merge must carry the surviving group together with the alias from
        // the carried id to it.
        assertTrue(ServerNetworkingImpl.drainClientbound(player).stream()
                .filter(GroupSyncPayload.class::isInstance).map(GroupSyncPayload.class::cast)
                .anyMatch(sync -> sync.groups().stream().anyMatch(group -> group.id().equals(clickedGroup))
                        && sync.aliases().contains(new GroupSyncPayload.Alias(carriedGroup, clickedGroup))));

        // A stack still naming the merged-away id stacks as the canonical group.
        player.getInventory().setItem(2, QuantumShardStacks.create(carriedGroup, 1));
        // Menu slot 38 is inventory slot 2, which holds a stack still tagged with the old id.
        menu.clicked(38, 0, ContainerInput.PICKUP, player);
        menu.clicked(36, 0, ContainerInput.PICKUP, player);
        // With no new claim the stack still joins, because its id resolves to the surviving group:
        // 2 plus 1 makes 3.
        assertEquals(3, menu.getSlot(36).getItem().getCount());
        assertEquals(clickedGroup, groupOf(menu.getSlot(36).getItem()));

        Host restarted = host.restart();
        // The alias is saved and reloaded across the restart.
        assertEquals(clickedGroup, QuantumGroupStore.get(restarted.server).canonicalId(carriedGroup));
        restarted.stop();
    }

    private static UUID soloGroup(Host host) {
        return QuantumGroupStore.get(host.server).createSolo(host.server.overworld(),
                new QuantumShardDestination.Inventory(
                        new QuantumShardInventoryLocation.PlayerInventory(host.player.getUUID())),
                IntStream.range(0, 4).<QuantumShardDestination>mapToObj(
                        x -> new QuantumShardDestination.Block(new BlockPos(x, 0, 4))).toList()).id();
    }

    private static UUID groupOf(ItemStack stack) {
        // orElseThrow fails the test if the stack carries no group reference.
        return QuantumGroupReference.fromItem(stack).orElseThrow().groupId();
    }
}
