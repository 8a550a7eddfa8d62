/*
 * Drives a real server through Host to check what happens to shard blocks and dropped shard items
 * when their chunks load after the group moved while they were unloaded. The player is teleported
 * to x = 1000 to unload the chunks near the origin and back to x = 0 to reload them, with short
 * tick runs in between. Visibility reports go through the server networking entry point. The tests
 * cover a stale block that must vanish while the pending copy appears, an item that is recreated
 * from its chunk and turns dormant, and a live shard that must stay when a pending chunk loads.
 */
package net.calnemex.quantumshards.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.IntStream;
import java.util.stream.StreamSupport;

import host.Host;
import net.calnemex.quantumshards.block.entity.QuantumShardBlockEntity;
import net.calnemex.quantumshards.item.QuantumShardStacks;
import net.calnemex.quantumshards.logic.DormantItemEntityAccess;
import net.calnemex.quantumshards.logic.QuantumShardDestination;
import net.calnemex.quantumshards.logic.QuantumShardInventoryLocation;
import net.calnemex.quantumshards.logic.group.QuantumGroup;
import net.calnemex.quantumshards.logic.group.QuantumGroupStore;
import net.calnemex.quantumshards.logic.group.QuantumGroupTransitions;
import net.calnemex.quantumshards.network.VisibilitySnapshotPayload;
import net.calnemex.quantumshards.network.VisibilitySnapshotPayload.ShardLocator;
import net.calnemex.quantumshards.network.VisibilitySnapshotPayload.ShardObservation;
import net.fabricmc.fabric.impl.networking.ServerNetworkingImpl;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * When chunks load again, a shard block whose group moved away while it was unloaded is removed
 * and the group's pending copy materializes; a shard item the group left while it was unloaded is made
 * anew from its saved chunk and turns dormant.
 */
class LoadReconcileJobTest {
    /**
     * Shards are placed on the top face of this block, so the shard itself ends up at
     * FLOOR.above(), which is (2, 0, 2).
     */
    private static final BlockPos FLOOR = new BlockPos(2, -1, 2);

    @Test
    void staleShardBlockIsRemovedAndPendingCopyMaterializesWhenChunksLoad() {
        Host host = Host.startFabric();
        UUID id = placeShard(host);
        // Sequence 1 with visible 0b00001 records the shard as seen before the player leaves.
        report(host, id, 1, 0b00001);
        // Away from the player its chunks unload and, no longer seen, it moves to an unloaded place.
        teleport(host, 1000);
        host.tick(5);
        QuantumGroup moved = QuantumGroupStore.get(host.server).find(id).orElseThrow();
        // Reads the first placement of the active arrangement as a block destination; the cast
        // fails if the group did not move to a block.
        BlockPos target = ((QuantumShardDestination.Block) moved.active().placements().getFirst().destination())
                .position();
        // The target must lie in an unloaded chunk, or the reload would not exercise the
        // pending-copy path.
        assertFalse(host.server.overworld().isLoaded(target));
        teleport(host, 0);
        host.tick(2);

        // Two ticks after returning are enough for both halves of the reconcile: the stale block
        // at (2, 0, 2) is air and the block entity at the target carries the same group id.
        assertTrue(host.server.overworld().getBlockState(FLOOR.above()).isAir());
        assertEquals(id, assertInstanceOf(QuantumShardBlockEntity.class,
                host.server.overworld().getBlockEntity(target)).groupId().orElseThrow());
        host.stop();
    }

    @Test
    void shardItemTheGroupLeftWhileUnloadedTurnsDormantWhenItsChunkLoads() {
        Host host = Host.startFabric();
        UUID id = placeShard(host);
        // Breaking in survival drops the shard as an item; 100 ticks give it time to fall and
        // settle before the first unload.
        host.player.gameMode.destroyBlock(FLOOR.above());
        host.tick(100);
        // The first item entity in the overworld is taken to be the drop, so the test relies on it
        // being the only one.
        ItemEntity item = (ItemEntity) StreamSupport.stream(
                host.server.overworld().getAllEntities().spliterator(), false)
                .filter(ItemEntity.class::isInstance).findFirst().orElseThrow();
        // Its first unload records where the item came to rest (a new revision: earlier reports lapse).
        teleport(host, 1000);
        host.tick(5);
        teleport(host, 0);
        host.tick(2);
        // Seen, then away: its chunk unloads and the group leaves it for an unloaded place.
        report(host, id, 1, 0b00001);
        teleport(host, 1000);
        host.tick(5);
        teleport(host, 0);
        host.tick(2);

        // Looking the entity up again by UUID finds the instance loaded from the saved chunk;
        // assertNotSame proves that the old object was not kept.
        ItemEntity loaded = (ItemEntity) host.server.overworld().getEntity(item.getUUID());
        assertNotSame(item, loaded);
        assertTrue(((DormantItemEntityAccess) loaded).quantumShards$isDormant());
        // The group's active placement is now a block place, so the recreated item is one the
        // group left.
        assertInstanceOf(QuantumShardDestination.Block.class, QuantumGroupStore.get(host.server).find(id)
                .orElseThrow().active().placements().getFirst().destination());
        host.stop();
    }

    @Test
    void liveShardOfAGroupWithAPendingPlaceStaysWhenThePendingChunkLoads() {
        Host host = Host.startFabric();
        QuantumGroupStore store = QuantumGroupStore.get(host.server);
        // Two solo groups are created, each holding a stack in a hotbar slot, with block places on
        // z = 4 at x 0 to 3 and at x 150 to 153; merge keeps the id passed first.
        UUID id = soloGroup(host, 0, 0);
        store.merge(host.server, id, soloGroup(host, 1, 150));
        host.tick(3);
        // One place of the group is in a loaded chunk, the other, 150 blocks away, is pending.
        assertTrue(QuantumGroupTransitions.tryTransition(host.server, id, 0));
        // A view distance of 10 chunks reaches 160 blocks, so the chunk holding x = 150 (chunk 9)
        // loads and the pending place must resolve without disturbing the live shard at x = 0.
        host.server.getPlayerList().setViewDistance(10);
        host.tick(3);

        // No item entity may appear, so the live shard was neither dropped nor reconciled away as
        // stale.
        assertTrue(StreamSupport.stream(host.server.overworld().getAllEntities().spliterator(), false)
                .noneMatch(ItemEntity.class::isInstance));
        // Both x = 0 and x = 150 on z = 4 must hold a shard block of the merged group.
        for (int x : new int[] {0, 150}) {
            assertEquals(id, assertInstanceOf(QuantumShardBlockEntity.class,
                    host.server.overworld().getBlockEntity(new BlockPos(x, 0, 4))).groupId().orElseThrow());
        }
        host.stop();
    }

    /**
     * Creates a solo group held in the player's inventory, with four block places from x0 to x0 +
     * 3 on z = 4, and puts a stack made for it into the given inventory slot.
     */
    private static UUID soloGroup(Host host, int slot, int x0) {
        UUID id = QuantumGroupStore.get(host.server).createSolo(host.server.overworld(),
                new QuantumShardDestination.Inventory(
                        new QuantumShardInventoryLocation.PlayerInventory(host.player.getUUID())),
                IntStream.range(0, 4).<QuantumShardDestination>mapToObj(
                        x -> new QuantumShardDestination.Block(new BlockPos(x0 + x, 0, 4))).toList()).id();
        host.player.getInventory().setItem(slot, QuantumShardStacks.create(id, 1));
        return id;
    }

    /**
     * Sends one snapshot that names the shard by its group and carries the store's current
     * revision, then ticks once so the server handles it; visible is passed through as the
     * observation's visible mask.
     */
    private static void report(Host host, UUID id, long sequence, int visible) {
        long revision = QuantumGroupStore.get(host.server).find(id).orElseThrow().revision();
        ServerNetworkingImpl.receiveFromClient(host.player, new VisibilitySnapshotPayload(sequence, false, List.of(
                new ShardObservation(new ShardLocator.Group(id), id, revision, 0b11111, visible, List.of()))));
        host.tick(1);
    }

    /**
     * Places a fresh shard from the main hand on top of FLOOR and returns the group id of its
     * block entity; three ticks pass before the block entity is read.
     */
    private static UUID placeShard(Host host) {
        host.player.setItemInHand(InteractionHand.MAIN_HAND, QuantumShardStacks.create());
        host.player.gameMode.useItemOn(host.player, host.server.overworld(), host.player.getMainHandItem(),
                InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(FLOOR), Direction.UP, FLOOR, false));
        host.tick(3);
        return ((QuantumShardBlockEntity) host.server.overworld().getBlockEntity(FLOOR.above()))
                .groupId().orElseThrow();
    }

    /**
     * Teleports within the overworld at y = 0 and z = 0; x = 1000 is far enough for the chunks
     * near the origin to unload, as the tests assert.
     */
    private static void teleport(Host host, double x) {
        host.player.teleportTo(host.server.overworld(), x, 0, 0, Set.of(), 0, 0, false);
    }
}
