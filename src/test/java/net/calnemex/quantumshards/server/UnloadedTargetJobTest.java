/*
 * Checks a move whose target chunks are not loaded. The view distance drops to 0, leaving only the
 * player's chunk loaded, and then a seen report and a covered report are injected. The tick after
 * the covered report leaves the shard in place, and the next tick completes the move with the 3x3
 * chunks around the target present. One more tick brings the count back to one loaded chunk, and
 * stopping the host saves the entanglement snapshot file.
 */
package net.calnemex.quantumshards.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import host.Host;
import net.calnemex.quantumshards.QuantumShards;
import net.calnemex.quantumshards.block.entity.QuantumShardBlockEntity;
import net.calnemex.quantumshards.item.QuantumShardStacks;
import net.calnemex.quantumshards.logic.QuantumShardDestination;
import net.calnemex.quantumshards.logic.group.QuantumGroup;
import net.calnemex.quantumshards.logic.group.QuantumGroupStore;
import net.calnemex.quantumshards.network.VisibilitySnapshotPayload;
import net.calnemex.quantumshards.network.VisibilitySnapshotPayload.ShardLocator;
import net.calnemex.quantumshards.network.VisibilitySnapshotPayload.ShardObservation;
import net.fabricmc.fabric.impl.networking.ServerNetworkingImpl;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** A rider's move to a target whose area is not loaded takes a chunk ticket, then completes. */
class UnloadedTargetJobTest {
    @Test
    void moveIntoAnUnloadedAreaLoadsItThroughATicketAndCompletes() {
        Host host = Host.startFabric();
        ServerLevel level = host.server.overworld();
        // Floor (8, -1, 8) puts the shard at (8, 0, 8) in chunk (0, 0), the chunk the player is
        // moved into below.
        BlockPos floor = new BlockPos(8, -1, 8);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, QuantumShardStacks.create());
        host.player.gameMode.useItemOn(host.player, level, host.player.getMainHandItem(),
                InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false));
        BlockPos source = floor.above();
        host.tick(1);
        UUID groupId = ((QuantumShardBlockEntity) level.getBlockEntity(source)).groupId().orElseThrow();
        QuantumGroup before = QuantumGroupStore.get(host.server).find(groupId).orElseThrow();

        // Only the player's own chunk stays loaded, so every target's surrounding area is unloaded.
        host.server.getPlayerList().setViewDistance(0);
        // Puts the player on the shard's top at (8.5, 1.0, 8.5), so chunk (0, 0) is the single
        // loaded chunk the next assertion counts.
        host.player.teleportTo(level, 8.5, 1.0, 8.5, Set.of(), 0.0F, 0.0F, false);
        host.player.setOnGround(true);
        host.tick(1);
        assertEquals(1, level.getChunkSource().getLoadedChunksCount());

        // The player standing on the shard sees it, then a screen covers the view.
        report(host, before, 1, false);
        host.tick(1);
        // The covered report has an empty visible mask; report takes the locator from the group's
        // active placement, and before still names the source.
        report(host, before, 2, true);
        host.tick(1);
        // One tick after the covered report the shard still stands; the move only completes on the
        // following tick.
        assertInstanceOf(QuantumShardBlockEntity.class, level.getBlockEntity(source));
        host.tick(1);

        QuantumGroup after = QuantumGroupStore.get(host.server).find(groupId).orElseThrow();
        // The cast requires the new active placement to be a block position.
        BlockPos target = ((QuantumShardDestination.Block) after.active().placements().getFirst().destination())
                .position();
        assertNotEquals(source, target);
        assertTrue(before.hypotheticals().stream().anyMatch(h -> h.placements().getFirst().destination()
                .equals(new QuantumShardDestination.Block(target))));
        assertFalse(level.getBlockEntity(source) instanceof QuantumShardBlockEntity);
        assertEquals(groupId, assertInstanceOf(QuantumShardBlockEntity.class, level.getBlockEntity(target))
                .groupId().orElseThrow());
        // Checks nine chunks, the target's chunk and its neighbours; a target at (40, 0, 8) lies
        // in chunk (2, 0), so x runs 1 to 3 and z runs -1 to 1.
        ChunkPos center = ChunkPos.containing(target);
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                assertNotNull(level.getChunkSource().getChunkNow(center.x() + x, center.z() + z));
            }
        }
        // The ticket is released once the move is done.
        host.tick(1);
        // Only the player's chunk is counted again one tick after the move.
        assertEquals(1, level.getChunkSource().getLoadedChunksCount());
        host.stop();
        // Unloading chunks that hold hypotheticals recorded their light for later remote checks.
        assertTrue(host.server.getDataStorage().files()
                .containsKey(QuantumShards.id("quantum_entanglement_snapshots")));
    }

    /**
     * One observation at the group's current block place; covered true sends visible mask 0, false
     * sends only the lowest bit, and the fourth field always has all five bits.
     */
    private static void report(Host host, QuantumGroup group, long sequence, boolean covered) {
        BlockPos source = ((QuantumShardDestination.Block) group.active().placements().getFirst().destination())
                .position();
        ServerNetworkingImpl.receiveFromClient(host.player, new VisibilitySnapshotPayload(sequence, covered,
                List.of(new ShardObservation(new ShardLocator.Block(source), group.id(), group.revision(),
                        0b11111, covered ? 0 : 0b00001, List.of()))));
    }
}
