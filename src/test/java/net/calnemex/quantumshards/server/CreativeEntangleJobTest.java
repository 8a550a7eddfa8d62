/*
 * Replays in creative what a creative client sends when it merges two groups by stacking. It
 * clears the carried stack's slot, sends the entanglement claim, then sets the target slot to the
 * combined stack. Only setting that slot confirms the claim. The test then checks that the store
 * holds only the clicked group with a total of 2. It also checks that the carried id resolves to
 * the clicked group and that the slot holds a two-item stack of it.
 */
package net.calnemex.quantumshards.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
import net.fabricmc.fabric.impl.networking.ServerNetworkingImpl;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ServerboundSetCreativeModeSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.Test;

/** In creative, the slot the client sets after its entanglement claim confirms the merge. */
class CreativeEntangleJobTest {
    @Test
    void creativeSlotResultConfirmsTheClaimAndMerges() {
        Host host = Host.startFabric();
        ServerPlayer player = host.player;
        player.setGameMode(GameType.CREATIVE);
        QuantumGroupStore store = QuantumGroupStore.get(host.server);
        UUID clickedGroup = soloGroup(host);
        UUID carriedGroup = soloGroup(host);
        // Inventory slots 0 and 1 are menu slots 36 and 37 of the player's inventory menu.
        player.getInventory().setItem(0, QuantumShardStacks.create(clickedGroup, 1));
        player.getInventory().setItem(1, QuantumShardStacks.create(carriedGroup, 1));
        // Three ticks run before any packet arrives.
        host.tick(3);

        // The creative client picks up the carried stack, claims the merge and sets the combined stack.
        player.connection.handleSetCreativeModeSlot(new ServerboundSetCreativeModeSlotPacket(37, ItemStack.EMPTY));
        // The claim names the clicked group, the carried group, the inventory menu's container id
        // and target slot 36.
        ServerNetworkingImpl.receiveFromClient(player,
                new EntanglementPayload(clickedGroup, carriedGroup, player.inventoryMenu.containerId, 36, 1, 1));
        // A stack of 2 tagged with the clicked group is what confirms the claim and completes the
        // merge.
        player.connection.handleSetCreativeModeSlot(
                new ServerboundSetCreativeModeSlotPacket(36, QuantumShardStacks.create(clickedGroup, 2)));

        // The carried group is gone, and only the clicked group is left in the store.
        assertEquals(List.of(clickedGroup), store.groups().stream().map(QuantumGroup::id).toList());
        assertEquals(2, store.find(clickedGroup).orElseThrow().totalCount());
        // The merged-away id now resolves to the surviving group.
        assertEquals(clickedGroup, store.canonicalId(carriedGroup));
        ItemStack result = player.inventoryMenu.getSlot(36).getItem();
        assertEquals(2, result.getCount());
        assertEquals(clickedGroup, QuantumGroupReference.fromItem(result).orElseThrow().groupId());
        host.stop();
    }

    private static UUID soloGroup(Host host) {
        // Builds a solo group homed in the player's inventory with four block destinations at
        // (0..3, 0, 4); the type witness makes the list a list of destinations.
        return QuantumGroupStore.get(host.server).createSolo(host.server.overworld(),
                new QuantumShardDestination.Inventory(
                        new QuantumShardInventoryLocation.PlayerInventory(host.player.getUUID())),
                IntStream.range(0, 4).<QuantumShardDestination>mapToObj(
                        x -> new QuantumShardDestination.Block(new BlockPos(x, 0, 4))).toList()).id();
    }
}
