/*
 * Checks three rules that the group jobs depend on. The first test runs a real server and sends
 * two snapshots through the networking entry point to show that a sighting older than the report
 * window is forgotten. The second merges three solo groups in a chain and checks that every old id
 * resolves to the final one, also after a restart. The third uses plain QuantumGroup and
 * QuantumArrangement values, with no server, and checks that removing shards shrinks every
 * arrangement by the same count without adding to any destination.
 */
package net.calnemex.quantumshards.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import host.Host;
import net.calnemex.quantumshards.block.entity.QuantumShardBlockEntity;
import net.calnemex.quantumshards.item.QuantumShardStacks;
import net.calnemex.quantumshards.logic.QuantumShardDestination;
import net.calnemex.quantumshards.logic.group.QuantumArrangement;
import net.calnemex.quantumshards.logic.group.QuantumGroup;
import net.calnemex.quantumshards.logic.group.QuantumGroupStore;
import net.calnemex.quantumshards.logic.group.QuantumPlacement;
import net.calnemex.quantumshards.network.VisibilitySnapshotPayload;
import net.calnemex.quantumshards.network.VisibilitySnapshotPayload.ShardLocator;
import net.calnemex.quantumshards.network.VisibilitySnapshotPayload.ShardObservation;
import net.fabricmc.fabric.impl.networking.ServerNetworkingImpl;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The rules the group jobs rest on: report expiry, alias flattening, and shard removal. */
class QuantumGroupRulesTest {
    @Test
    void aViewReportOlderThanTheWindowNoLongerCountsAsSeen() {
        Host host = Host.startFabric();
        BlockPos floor = new BlockPos(8, -1, 8);
        BlockPos source = floor.above();
        host.player.setItemInHand(InteractionHand.MAIN_HAND, QuantumShardStacks.create());
        host.player.gameMode.useItemOn(host.player, host.server.overworld(), host.player.getMainHandItem(),
                InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false));
        host.tick(1);
        // Standing on the ground at (8.5, 1.0, 8.5), on top of the shard at (8, 0, 8), puts the
        // player where the rider job would carry them if the covered report counted as a change
        // from seen to hidden.
        host.player.teleportTo(host.server.overworld(), 8.5, 1.0, 8.5, Set.of(), 0.0F, 0.0F, false);
        host.player.setOnGround(true);

        // Seen, then silence past the window: covering the view afterwards is no longer a change
        // from seen to hidden, so the rider is not carried.
        report(host, source, 1, false);
        // The test holds only if 102 ticks is longer than the report window.
        host.tick(102);
        report(host, source, 2, true);
        host.tick(1);
        // The block entity is still at source, which shows that nothing was carried.
        assertInstanceOf(QuantumShardBlockEntity.class, host.server.overworld().getBlockEntity(source));
        host.stop();
    }

    @Test
    void mergingIntoAnotherGroupRepointsEveryAliasAtTheFinalGroup() {
        Host host = Host.startFabric();
        QuantumGroupStore store = QuantumGroupStore.get(host.server);
        UUID first = solo(store, host.server.overworld(), 0);
        UUID second = solo(store, host.server.overworld(), 1);
        UUID last = solo(store, host.server.overworld(), 2);

        // merge keeps the id given first, so first folds into second and then second into last;
        // both earlier ids must then resolve directly to last rather than to second.
        store.merge(host.server, second, first);
        store.merge(host.server, last, second);

        assertEquals(last, store.canonicalId(first));
        assertEquals(last, store.canonicalId(second));
        // referencesTo puts the canonical id first, and the set comparison below checks that the
        // rest are exactly the two aliases.
        assertEquals(last, store.referencesTo(first).getFirst());
        assertEquals(Set.of(first, second, last), Set.copyOf(store.referencesTo(first)));
        // Each solo group holds one shard, so the three merged groups total 3.
        assertEquals(3, store.find(last).orElseThrow().totalCount());
        // restart returns a new Host, so reading canonicalId there shows that the alias map is
        // saved and read back.
        Host next = host.restart();
        assertEquals(last, QuantumGroupStore.get(next.server).canonicalId(first));
        next.stop();
    }

    @Test
    void removingShardsTakesTheSameCountFromEveryArrangement() {
        // Both arrangements hold 5 shards: two item stacks of 2 and 3, and five blocks of 1 each.
        QuantumArrangement stacks = new QuantumArrangement(List.of(item(2), item(3)));
        QuantumArrangement blocks = new QuantumArrangement(List.of(block(0), block(1), block(2), block(3), block(4)));
        QuantumGroup group = new QuantumGroup(UUID.randomUUID(), 7L, List.of(stacks, blocks), stacks);
        // Twenty seeds vary which shards the random removal picks.
        for (int seed = 0; seed < 20; seed++) {
            RandomSource random = RandomSource.create(seed);
            // The stack arrangement is shrunk first and passed in with the same random source; the
            // group must raise its revision from 7 to 8 and leave 5 - 2 = 3 in every arrangement.
            QuantumGroup shrunk = group.removeRandom(2, stacks.removeRandom(2, random), random);
            assertEquals(8L, shrunk.revision());
            for (int index = 0; index < 2; index++) {
                Map<QuantumShardDestination, Integer> before = counts(group.hypotheticals().get(index));
                QuantumArrangement after = shrunk.hypotheticals().get(index);
                assertEquals(3, after.totalCount());
                // No destination may gain shards: each count after removal must be at most its
                // count before, and a destination that was missing counts as 0.
                counts(after).forEach((destination, count) ->
                        assertTrue(count <= before.getOrDefault(destination, 0), destination::toString));
            }
        }
        // A count of 1 paired with an arrangement already shrunk by 2 must be rejected.
        assertThrows(IllegalArgumentException.class, () -> group.removeRandom(1, blocks.removeRandom(2,
                RandomSource.create(0)), RandomSource.create(0)));
    }

    /**
     * When covered is true, the snapshot sets guiCovered and a visible mask of 0; otherwise it
     * sends false and 0b00001. The revision is read from the store at call time, and no tick runs
     * here, so callers tick after each call.
     */
    private static void report(Host host, BlockPos shard, long sequence, boolean covered) {
        QuantumGroupStore store = QuantumGroupStore.get(host.server);
        UUID id = ((QuantumShardBlockEntity) host.server.overworld().getBlockEntity(shard)).groupId().orElseThrow();
        ServerNetworkingImpl.receiveFromClient(host.player, new VisibilitySnapshotPayload(sequence, covered,
                List.of(new ShardObservation(new ShardLocator.Block(shard), id, store.find(id).orElseThrow().revision(),
                        0b11111, covered ? 0 : 0b00001, List.of()))));
    }

    /**
     * Builds a solo group at (x, 0, 0) whose list argument holds a single block place at (x, 0,
     * 5).
     */
    private static UUID solo(QuantumGroupStore store, ServerLevel level, int x) {
        return store.createSolo(level, new QuantumShardDestination.Block(new BlockPos(x, 0, 0)),
                List.of(new QuantumShardDestination.Block(new BlockPos(x, 0, 5)))).id();
    }

    /**
     * Each item placement gets a random entity UUID, so no two of them share a destination.
     */
    private static QuantumPlacement item(int count) {
        return new QuantumPlacement(count, Level.OVERWORLD,
                new QuantumShardDestination.Item(UUID.randomUUID(), Vec3.ZERO));
    }

    private static QuantumPlacement block(int x) {
        return new QuantumPlacement(1, Level.OVERWORLD, new QuantumShardDestination.Block(new BlockPos(x, 0, 3)));
    }

    /**
     * Sums counts per destination, so two placements at the same destination add up.
     */
    private static Map<QuantumShardDestination, Integer> counts(QuantumArrangement arrangement) {
        Map<QuantumShardDestination, Integer> counts = new HashMap<>();
        arrangement.placements().forEach(placement ->
                counts.merge(placement.destination(), placement.count(), Integer::sum));
        return counts;
    }
}
