/*
 * Runs a full Fabric server through Host to check that a shard stack left in a chest slot is moved
 * to another slot of that chest once no player is viewing it. The test builds a solo group by hand
 * and gives its stack to the player. It moves the stack into the chest with real menu clicks, then
 * feeds visibility reports through the server networking entry point the way a client would.
 * Ticking with the chest closed lets the last report go stale, after which the stack must sit in
 * exactly one other slot.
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
import net.calnemex.quantumshards.logic.group.QuantumGroupReference;
import net.calnemex.quantumshards.logic.group.QuantumGroupStore;
import net.calnemex.quantumshards.network.InventoryVisibilityPayload;
import net.fabricmc.fabric.impl.networking.ServerNetworkingImpl;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import org.junit.jupiter.api.Test;

/** A shard stack left in a chest that no one sees moves to another slot of that chest. */
class InventoryShuffleJobTest {
    @Test
    void unseenStackInChestMovesToAnotherSlot() {
        Host host = Host.startFabric();
        ServerLevel level = host.server.overworld();
        ServerPlayer player = host.player;
        BlockPos chestPos = new BlockPos(2, 0, 2);
        level.setBlock(chestPos, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(chestPos);
        QuantumGroupStore store = QuantumGroupStore.get(host.server);
        // The group starts in the player's inventory, with block positions x = 4 to 7 on z = 0
        // passed as the list argument; only the returned id is kept and used for the stack and the
        // reports.
        UUID groupId = store.createSolo(level,
                new QuantumShardDestination.Inventory(
                        new QuantumShardInventoryLocation.PlayerInventory(player.getUUID())),
                IntStream.range(4, 8).<QuantumShardDestination>mapToObj(
                        x -> new QuantumShardDestination.Block(new BlockPos(x, 0, 0))).toList()).id();
        player.getInventory().add(QuantumShardStacks.create(groupId, 1));

        // The player opens the chest, moves the stack from the hotbar into chest slot 0 and looks at it.
        int containerId = player.openMenu(new SimpleMenuProvider((id, inventory, p) ->
                ChestMenu.threeRows(id, inventory, chest), Component.literal("Chest"))).orElseThrow();
        // In a three-row chest menu, slots 0 to 26 are the chest and 27 to 53 the main inventory,
        // so 54 is the first hotbar slot, where Inventory.add put the stack; the first click picks
        // it up and the second puts it down in chest slot 0.
        player.containerMenu.clicked(54, 0, ContainerInput.PICKUP, player);
        player.containerMenu.clicked(0, 0, ContainerInput.PICKUP, player);
        for (int report = 0; report < 3; report++) {
            // Each report reads the group's current revision from the store and ties the
            // observation to chest slot 0 of the open menu's id; three reports three ticks apart
            // keep the stack seen while the chest is open.
            ServerNetworkingImpl.receiveFromClient(player, new InventoryVisibilityPayload(report, List.of(
                    new InventoryVisibilityPayload.ShardObservation(
                            new InventoryVisibilityPayload.SlotLocator(containerId, 0), groupId,
                            store.find(groupId).orElseThrow().revision(), 1, true, 0, 0, List.of()))));
            host.tick(3);
        }
        assertTrue(QuantumGroupReference.matches(chest.getItem(0), 1, host.server, groupId));

        // Closed, the chest is seen by no one; once the last report is stale the stack moves.
        player.closeContainer();
        // 120 ticks must cover both the last report going stale and the move; a shorter wait could
        // end the test before the stack leaves slot 0.
        host.tick(120);

        assertTrue(chest.getItem(0).isEmpty());
        // Slot 0 is skipped, so exactly one match means the stack went to another slot and was not
        // also kept or copied.
        List<Integer> holding = IntStream.range(1, chest.getContainerSize())
                .filter(slot -> QuantumGroupReference.matches(chest.getItem(slot), 1, host.server, groupId))
                .boxed().toList();
        assertEquals(1, holding.size());
        host.stop();
    }
}
