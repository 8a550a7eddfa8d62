/*
 * Checks on a real server that a shard destroyed in creative mode, which drops no item, is treated
 * as lost once its chunk unloads. With a solo group the whole group is removed from
 * QuantumGroupStore. With a group of two, the count drops to one in every arrangement. The second
 * test builds its group of two by picking up two shards, stacking them in one hotbar slot and
 * sending an entanglement payload, and only then places one of them.
 */
package net.calnemex.quantumshards.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import java.util.UUID;

import host.Host;
import net.calnemex.quantumshards.block.entity.QuantumShardBlockEntity;
import net.calnemex.quantumshards.item.QuantumShardStacks;
import net.calnemex.quantumshards.logic.group.QuantumArrangement;
import net.calnemex.quantumshards.logic.group.QuantumGroup;
import net.calnemex.quantumshards.logic.group.QuantumGroupReference;
import net.calnemex.quantumshards.logic.group.QuantumGroupStore;
import net.calnemex.quantumshards.network.EntanglementPayload;
import net.fabricmc.fabric.impl.networking.ServerNetworkingImpl;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * A shard broken in creative (no drop) is found lost when its chunk unloads: a solo group is
 * deleted, a larger group loses that many shards from every arrangement.
 */
class ShardLossJobTest {
    @Test
    void destroyingTheOnlyShardDeletesTheGroup() {
        Host host = Host.startFabric();
        host.player.setItemInHand(InteractionHand.MAIN_HAND, QuantumShardStacks.create());
        BlockPos shard = place(host, new BlockPos(2, -1, 2));
        UUID id = groupAt(host, shard);

        // Creative mode means the break drops nothing, so no item can take over the placement.
        host.player.setGameMode(GameType.CREATIVE);
        host.player.gameMode.destroyBlock(shard);
        host.tick(1);
        // One tick after the break the group still exists, because the loss is only found on
        // unload, which leave triggers.
        assertTrue(QuantumGroupStore.get(host.server).find(id).isPresent());
        leave(host);

        assertTrue(QuantumGroupStore.get(host.server).find(id).isEmpty());
        host.stop();
    }

    @Test
    void destroyingOneShardOfTwoRemovesOneFromEveryArrangement() {
        Host host = Host.startFabric();
        // Each call leaves a shard of its own group in hotbar slot 0 and slot 1 respectively.
        UUID kept = pickUpShard(host, new BlockPos(2, -1, 2), 0);
        UUID merged = pickUpShard(host, new BlockPos(-2, -1, 2), 1);
        host.player.getInventory().setSelectedSlot(0);
        AbstractContainerMenu menu = host.player.inventoryMenu;
        // In the player inventory menu, slots 36 to 44 are the hotbar, so clicking 37 picks up the
        // stack from hotbar slot 1 and the later click on 36 drops it onto slot 0.
        menu.clicked(37, 0, ContainerInput.PICKUP, host.player);
        // The payload names both group ids and menu slot 36, and it is sent while the stack from
        // slot 1 is still on the cursor.
        ServerNetworkingImpl.receiveFromClient(host.player,
                new EntanglementPayload(kept, merged, menu.containerId, 36, 1, 1));
        menu.clicked(36, 0, ContainerInput.PICKUP, host.player);
        assertEquals(2, host.player.getMainHandItem().getCount());
        // Placing from the two-shard stack leaves one shard in hand and one as a block, so the
        // group totals 2.
        BlockPos shard = place(host, new BlockPos(0, -1, 4));
        QuantumGroup before = QuantumGroupStore.get(host.server).find(groupAt(host, shard)).orElseThrow();
        assertEquals(2, before.totalCount());

        host.player.setGameMode(GameType.CREATIVE);
        host.player.gameMode.destroyBlock(shard);
        host.tick(1);
        leave(host);

        // before.id() is used because the block is gone and its group can no longer be read from
        // it.
        QuantumGroup after = QuantumGroupStore.get(host.server).find(before.id()).orElseThrow();
        assertEquals(1, after.totalCount());
        assertEquals(before.arrangementCount(), after.arrangementCount());
        after.hypotheticals().forEach(h -> assertEquals(1, h.totalCount()));
        // Each arrangement may only lose placements, so what is left must be contained in the
        // arrangement at the same index from before.
        for (int i = 0; i < after.hypotheticals().size(); i++) {
            QuantumArrangement left = after.hypotheticals().get(i);
            assertTrue(before.hypotheticals().get(i).placements().containsAll(left.placements()));
        }
        // The loss is taken from the destroyed block, so the shard in hand still counts 1.
        assertEquals(1, host.player.getMainHandItem().getCount());
        host.stop();
    }

    private static BlockPos place(Host host, BlockPos floor) {
        host.player.gameMode.useItemOn(host.player, host.server.overworld(), host.player.getMainHandItem(),
                InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false));
        host.tick(1);
        return floor.above();
    }

    private static UUID groupAt(Host host, BlockPos pos) {
        return ((QuantumShardBlockEntity) host.server.overworld().getBlockEntity(pos)).groupId().orElseThrow();
    }

    /** Places a fresh shard, breaks it in survival and picks the dropped shard up into that slot. */
    private static UUID pickUpShard(Host host, BlockPos floor, int slot) {
        // Slot 8 holds the fresh shard so that slots 0 and 1 stay free; the caller passes the slot
        // the pickup is expected to fill.
        host.player.getInventory().setItem(8, QuantumShardStacks.create());
        host.player.getInventory().setSelectedSlot(8);
        BlockPos shard = place(host, floor);
        host.player.gameMode.destroyBlock(shard);
        // Eleven ticks outlast the ten-tick pickup delay of the drop.
        host.tick(11);
        // Every item entity in the overworld is touched, so any earlier drop still lying around
        // would be picked up as well.
        for (Entity entity : host.server.overworld().getAllEntities()) {
            if (entity instanceof ItemEntity item) {
                item.playerTouch(host.player);
            }
        }
        return QuantumGroupReference.fromItem(host.player.getInventory().getItem(slot)).orElseThrow().groupId();
    }

    /** The player goes far away, so the shard's chunk unloads. */
    private static void leave(Host host) {
        // Two ticks at x = 1000 are what the tests allow for the unload and the loss check to run.
        host.player.teleportTo(host.server.overworld(), 1000, 0, 0, Set.of(), 0, 0, false);
        host.tick(2);
    }
}
