/*
 * Places one shard through the player's item use and checks three things: the block entity exists
 * at once, one server tick gives it a group in the store, and after the host stops, the data
 * storage holds the quantum_groups file.
 */
package net.calnemex.quantumshards.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import net.calnemex.quantumshards.QuantumShards;
import net.calnemex.quantumshards.block.entity.QuantumShardBlockEntity;
import net.calnemex.quantumshards.item.QuantumShardStacks;
import net.calnemex.quantumshards.logic.group.QuantumGroup;
import net.calnemex.quantumshards.logic.group.QuantumGroupStore;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** A placed shard creates its solo group on its first server tick, and the group is saved. */
class ShardPlacementJobTest {
    @Test
    void placedShardGetsASavedGroupWithFourHypotheticals() {
        Host host = Host.startFabric();
        BlockPos floor = new BlockPos(2, -1, 2);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, QuantumShardStacks.create());
        host.player.gameMode.useItemOn(host.player, host.server.overworld(), host.player.getMainHandItem(),
                InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false));
        BlockPos placed = floor.above();
        // The entity is present right after the use, before any tick; only its group waits for the
        // tick.
        QuantumShardBlockEntity shard = assertInstanceOf(QuantumShardBlockEntity.class,
                host.server.overworld().getBlockEntity(placed));

        host.tick(1);

        QuantumGroup group = QuantumGroupStore.get(host.server).find(shard.groupId().orElseThrow()).orElseThrow();
        // Five arrangements, the active one plus the four hypotheticals the test name counts, for
        // a group of a single shard.
        assertEquals(5, group.arrangementCount());
        assertEquals(1, group.totalCount());
        host.stop();
        assertTrue(host.server.getDataStorage().files().containsKey(QuantumShards.id("quantum_groups")));
    }
}
