/*
 * Covers the click paths where stacks of two different quantum groups meet. Each test creates two
 * solo groups with soloGroup, puts a one-shard stack of each in the player's inventory, and ticks
 * until the client knows both groups. The first test clicks through an open chest menu on both
 * client and server and expects the groups to merge into clickedGroup everywhere. The second
 * clicks only on the server's inventory menu and expects a plain swap.
 */
package net.calnemex.quantumshards.client;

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
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import org.junit.jupiter.api.Test;

/** With a chest open, a survival click of one group's stack onto another's in the own inventory entangles them. */
class EntangleClickJobTest {
    @Test
    void clickOnAnOwnInventorySlotWithAChestOpenEntanglesTheGroups() {
        Host host = Host.startFabric();
        QuantumGroupStore store = QuantumGroupStore.get(host.server);
        // Two separate solo groups, so the click has two distinct ids to merge.
        UUID clickedGroup = soloGroup(host);
        UUID carriedGroup = soloGroup(host);
        host.player.getInventory().setItem(0, QuantumShardStacks.create(clickedGroup, 1));
        // Inventory slot 9, the first main slot, appears as chest menu slot 27; inventory slot 0,
        // the first hotbar slot, appears as menu slot 54.
        host.player.getInventory().setItem(9, QuantumShardStacks.create(carriedGroup, 1));
        BlockPos chestPos = new BlockPos(2, 0, 2);
        host.server.overworld().setBlock(chestPos, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        ChestBlockEntity chest = (ChestBlockEntity) host.server.overworld().getBlockEntity(chestPos);
        // The server opens the menu, and the client's copy arrives over the network during the
        // ticks below.
        host.player.openMenu(new SimpleMenuProvider((id, inventory, player) -> ChestMenu.threeRows(id, inventory, chest),
                Component.literal("Chest")));
        // Four ticks give the menu and the group sync time to reach the client; the next two
        // assertions confirm that both arrived.
        host.tick(4);
        LocalPlayer local = host.client.player;
        assertEquals(host.player.containerMenu.containerId, local.containerMenu.containerId);
        assertTrue(QuantumClientGroups.find(clickedGroup).isPresent() && QuantumClientGroups.find(carriedGroup).isPresent());

        // Chest menu slots 27-53 are the main inventory, 54-62 the hotbar: each click runs on the client, then on the server.
        click(host, local, 27);
        // Slot 27 picks up the carriedGroup stack, and clicking slot 54 while holding it drops it
        // onto the clickedGroup stack.
        click(host, local, 54);
        // The client already shows the two shards combined as 2 before the server has answered.
        assertEquals(2, local.containerMenu.getSlot(54).getItem().getCount());
        // Three ticks let the server's result travel back; the client inventory is checked again
        // below.
        host.tick(3);

        assertTrue(host.player.containerMenu.getCarried().isEmpty());
        assertEquals(2, host.player.getInventory().getItem(0).getCount());
        assertEquals(clickedGroup, QuantumGroupReference.fromItem(host.player.getInventory().getItem(0)).orElseThrow().groupId());
        // Only clickedGroup remains in the store, and the next line shows the old carriedGroup id
        // now resolves to it.
        assertEquals(List.of(clickedGroup), store.groups().stream().map(QuantumGroup::id).toList());
        assertEquals(clickedGroup, store.canonicalId(carriedGroup));
        assertEquals(2, local.getInventory().getItem(0).getCount());
        // The client's lookup of the old id now returns the merged group.
        assertEquals(clickedGroup, QuantumClientGroups.find(carriedGroup).orElseThrow().id());
        host.stop();
    }

    @Test
    void unclaimedClickOnTheServersMenuSwapsTheStacksAsVanillaDoes() {
        Host host = Host.startFabric();
        UUID clickedGroup = soloGroup(host);
        UUID carriedGroup = soloGroup(host);
        host.player.getInventory().setItem(0, QuantumShardStacks.create(clickedGroup, 1));
        host.player.getInventory().setItem(1, QuantumShardStacks.create(carriedGroup, 1));
        host.tick(4);
        assertTrue(QuantumClientGroups.find(clickedGroup).isPresent() && QuantumClientGroups.find(carriedGroup).isPresent());

        // In the player's inventory menu, slots 36 to 44 are hotbar slots 0 to 8, so menu slot 37
        // holds carriedGroup and slot 36 holds clickedGroup.
        AbstractContainerMenu menu = host.player.inventoryMenu;
        menu.clicked(37, 0, ContainerInput.PICKUP, host.player);
        menu.clicked(36, 0, ContainerInput.PICKUP, host.player);
        // Clicked only on the server menu, with no chest open and no client click, the two stacks
        // swap: the slot takes the carried stack and the cursor takes the clicked one.
        assertEquals(carriedGroup, QuantumGroupReference.fromItem(menu.getSlot(36).getItem()).orElseThrow().groupId());
        assertEquals(clickedGroup, QuantumGroupReference.fromItem(menu.getCarried()).orElseThrow().groupId());
        host.stop();
    }

    private static void click(Host host, LocalPlayer local, int slot) {
        // Both menus receive the same slot, button 0 and PICKUP, so client and server start from
        // matching inputs.
        local.containerMenu.clicked(slot, 0, ContainerInput.PICKUP, local);
        host.player.containerMenu.clicked(slot, 0, ContainerInput.PICKUP, host.player);
    }

    private static UUID soloGroup(Host host) {
        // Each solo group gets the player's inventory as its destination and a list of four block
        // destinations at x 0 to 3, y 0, z 4.
        return QuantumGroupStore.get(host.server).createSolo(host.server.overworld(),
                new QuantumShardDestination.Inventory(
                        new QuantumShardInventoryLocation.PlayerInventory(host.player.getUUID())),
                IntStream.range(0, 4).<QuantumShardDestination>mapToObj(
                        x -> new QuantumShardDestination.Block(new BlockPos(x, 0, 4))).toList()).id();
    }
}
