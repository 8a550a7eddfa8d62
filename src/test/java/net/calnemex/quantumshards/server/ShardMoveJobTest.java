/*
 * Drives a started Fabric host through one shard's life. Visibility snapshots are injected as if
 * the player's client sent them, with ticks run between them. While reports mark the current place
 * as seen, the group stays equal to its first state. After a report with nothing seen, the next
 * tick moves the shard to one of its old hypotheticals, raises the group's revision and syncs the
 * new group to the player.
 */
package net.calnemex.quantumshards.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import host.Host;
import net.calnemex.quantumshards.block.entity.QuantumShardBlockEntity;
import net.calnemex.quantumshards.item.QuantumShardStacks;
import net.calnemex.quantumshards.logic.QuantumShardDestination;
import net.calnemex.quantumshards.logic.group.QuantumGroup;
import net.calnemex.quantumshards.logic.group.QuantumGroupStore;
import net.calnemex.quantumshards.network.GroupSyncPayload;
import net.calnemex.quantumshards.network.VisibilitySnapshotPayload;
import net.calnemex.quantumshards.network.VisibilitySnapshotPayload.ShardLocator;
import net.calnemex.quantumshards.network.VisibilitySnapshotPayload.ShardObservation;
import net.fabricmc.fabric.impl.networking.ServerNetworkingImpl;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** A shard whose place no player sees any more moves to one of its hypotheticals at the end of a tick. */
class ShardMoveJobTest {
    /**
     * Fourth field of every observation here, with all five bits set; it never changes between
     * reports, so only the fifth field decides the outcome.
     */
    private static final int ALL_PROBES = 0b11111;
    /**
     * Fifth field with only the lowest bit set, which these tests use to mark the shard's current
     * place as seen; 0 in the third report marks nothing seen.
     */
    private static final int CURRENT = 0b00001;

    @Test
    void shardStaysWhileSeenAndMovesOnceItsPlaceIsNoLongerSeen() {
        Host host = Host.startFabric();
        BlockPos placed = placeShard(host, new BlockPos(2, -1, 2));
        QuantumGroup before = group(host, placed);
        host.tick(3);

        // Both seen reports carry the first revision, which stays current because the group is
        // asserted unchanged until the third report; sequence numbers rise 1, 2, 3.
        report(host, placed, before, 1, CURRENT);
        host.tick(1);
        report(host, placed, before, 2, CURRENT);
        host.tick(3);
        assertEquals(before, group(host, placed));
        // Throws away what the server sent so far, so the sync check at the end only sees packets
        // sent from the move on.
        ServerNetworkingImpl.drainClientbound(host.player);

        report(host, placed, before, 3, 0);
        host.tick(1);

        // Found under the old id, since a move keeps the group's id and only raises its revision.
        QuantumGroup after = QuantumGroupStore.get(host.server).find(before.id()).orElseThrow();
        assertTrue(after.revision() > before.revision());
        assertFalse(host.server.overworld().getBlockEntity(placed) instanceof QuantumShardBlockEntity);
        QuantumShardDestination target = after.active().placements().getFirst().destination();
        // The new place must be the first placement of one of the hypotheticals the group had
        // before the move.
        assertTrue(before.hypotheticals().stream().anyMatch(h -> h.placements().getFirst().destination().equals(target)));
        QuantumShardBlockEntity moved = assertInstanceOf(QuantumShardBlockEntity.class,
                host.server.overworld().getBlockEntity(((QuantumShardDestination.Block) target).position()));
        assertEquals(before.id(), moved.groupId().orElseThrow());
        assertTrue(ServerNetworkingImpl.drainClientbound(host.player).stream()
                .anyMatch(p -> p instanceof GroupSyncPayload sync && sync.groups().contains(after)));
        host.stop();
    }

    /**
     * Uses the shard item on the floor's top face, so the shard stands one block higher, then
     * ticks once so its group exists; floor (2, -1, 2) gives (2, 0, 2).
     */
    private static BlockPos placeShard(Host host, BlockPos floor) {
        host.player.setItemInHand(InteractionHand.MAIN_HAND, QuantumShardStacks.create());
        host.player.gameMode.useItemOn(host.player, host.server.overworld(), host.player.getMainHandItem(),
                InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false));
        host.tick(1);
        return floor.above();
    }

    /**
     * Fails by exception if pos holds no shard entity or the store has no group under its id.
     */
    private static QuantumGroup group(Host host, BlockPos pos) {
        UUID id = ((QuantumShardBlockEntity) host.server.overworld().getBlockEntity(pos)).groupId().orElseThrow();
        return QuantumGroupStore.get(host.server).find(id).orElseThrow();
    }

    private static void report(Host host, BlockPos pos, QuantumGroup group, long sequence, int visible) {
        ServerNetworkingImpl.receiveFromClient(host.player, new VisibilitySnapshotPayload(sequence, false, List.of(
                new ShardObservation(new ShardLocator.Block(pos), group.id(), group.revision(),
                        ALL_PROBES, visible, List.of()))));
    }
}
