/*
 * Places a shard from a new stack on top of a floor block, waits for the client's block entity,
 * and reads its group on the server. frame then feeds the client tracker a made-up occlusion
 * result: first everything seen, then nothing. Server ticks follow each report. Once the shard has
 * been seen and then unseen, its group must have a higher revision and a new first block
 * placement. The client level must show the shard entity at that new place and no longer at the
 * old spot.
 */
package net.calnemex.quantumshards.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.BitSet;
import java.util.List;
import java.util.UUID;

import host.Host;
import net.calnemex.quantumshards.block.entity.QuantumShardBlockEntity;
import net.calnemex.quantumshards.item.QuantumShardStacks;
import net.calnemex.quantumshards.logic.QuantumShardDestination;
import net.calnemex.quantumshards.logic.group.QuantumGroup;
import net.calnemex.quantumshards.logic.group.QuantumGroupStore;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * The client's shard block entity feeds the tracker, and its snapshots tell the server the shard
 * was seen and then not: the server moves it, and the client's level shows it at its new place.
 */
class ShardSnapshotJobTest {
    @Test
    void clientSnapshotsOfASeenThenHiddenShardMoveIt() {
        Host host = Host.startFabric();
        BlockPos floor = new BlockPos(2, -1, 2);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, QuantumShardStacks.create());
        host.player.gameMode.useItemOn(host.player, host.server.overworld(), host.player.getMainHandItem(),
                InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false));
        // Three ticks let the placement reach the client, so its block entity exists and is
        // tracked before the first report.
        host.tick(3);
        QuantumShardBlockEntity shard = assertInstanceOf(QuantumShardBlockEntity.class,
                host.client.level.getBlockEntity(floor.above()));
        UUID id = shard.groupId().orElseThrow();
        // Kept only for its revision; the group checked later is looked up in the store again.
        QuantumGroup before = QuantumGroupStore.get(host.server).find(id).orElseThrow();

        // The hidden report below uses a later sequence number than this seen report.
        frame(1000, true);
        host.tick(3);
        // After the seen report alone, the shard is still in its place on the server.
        assertInstanceOf(QuantumShardBlockEntity.class, host.server.overworld().getBlockEntity(floor.above()));
        frame(1001, false);
        host.tick(3);

        QuantumGroup after = QuantumGroupStore.get(host.server).find(id).orElseThrow();
        assertTrue(after.revision() > before.revision());
        // The active arrangement's first placement is cast to a block destination; the cast throws
        // if it is anything else.
        BlockPos moved = ((QuantumShardDestination.Block) after.active().placements().getFirst().destination()).position();
        assertFalse(host.client.level.getBlockEntity(floor.above()) instanceof QuantumShardBlockEntity);
        assertInstanceOf(QuantumShardBlockEntity.class, host.client.level.getBlockEntity(moved));
        host.stop();
    }

    /** The occlusion result the GPU queries would give for every tracked probe and batch (there is no GPU here). */
    private static void frame(long sequence, boolean visible) {
        // Every tracked probe and batch is marked as queried, and the visible set is either the
        // same bits or empty, so all are reported seen or all unseen. For 3 probes, bits 0 to 2
        // are set.
        var probes = QuantumShardVisibility.trackedProbes();
        // Copied into a list so the batch order stays fixed and matches the bit indices passed to
        // apply.
        var batches = List.copyOf(QuantumShardVisibility.trackedBatches().keySet());
        BitSet probeBits = new BitSet();
        probeBits.set(0, probes.size());
        BitSet batchBits = new BitSet();
        batchBits.set(0, batches.size());
        QuantumShardVisibility.apply(sequence, probes, probeBits, visible ? probeBits : new BitSet(),
                batches, batchBits, visible ? batchBits : new BitSet());
    }
}
