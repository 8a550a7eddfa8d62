/*
 * Checks that stopping a server drops the mod's runtime registrations for it and that the next
 * server on the same world reads the saved group back unchanged. The player places a shard, its
 * group is read from QuantumGroupStore, and its block entity is checked as registered in
 * QuantumGroupRuntime. After host.restart() the old server is queried again for the old block
 * entity, and the new server is queried for the block entity loaded at the same position.
 */
package net.calnemex.quantumshards.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import host.Host;
import net.calnemex.quantumshards.block.entity.QuantumShardBlockEntity;
import net.calnemex.quantumshards.item.QuantumShardStacks;
import net.calnemex.quantumshards.logic.group.QuantumGroup;
import net.calnemex.quantumshards.logic.group.QuantumGroupRuntime;
import net.calnemex.quantumshards.logic.group.QuantumGroupStore;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * Stopping a server clears the mod's state for it; the next server reads the saved groups back
 * and its shard block registers again.
 */
class ServerRestartJobTest {
    @Test
    void stopClearsRuntimeAndNextServerReadsSavedGroups() {
        Host host = Host.startFabric();
        BlockPos floor = new BlockPos(2, -1, 2);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, QuantumShardStacks.create());
        host.player.gameMode.useItemOn(host.player, host.server.overworld(), host.player.getMainHandItem(),
                InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false));
        host.tick(1);
        QuantumShardBlockEntity shard = (QuantumShardBlockEntity) host.server.overworld().getBlockEntity(floor.above());
        UUID groupId = shard.groupId().orElseThrow();
        QuantumGroup saved = QuantumGroupStore.get(host.server).find(groupId).orElseThrow();
        assertTrue(QuantumGroupRuntime.get(host.server).registered(shard, groupId));

        Host next = host.restart();

        // The old server's runtime is queried after the restart, so a registration left behind
        // there would fail this check.
        assertFalse(QuantumGroupRuntime.get(host.server).registered(shard, groupId));
        // assertEquals relies on QuantumGroup's equals to compare the reloaded group with the one
        // read before the restart.
        assertEquals(saved, QuantumGroupStore.get(next.server).find(groupId).orElseThrow());
        // The reopened world still has the shard, its block entity made anew from the saved chunk.
        assertTrue(QuantumGroupRuntime.get(next.server).registered(
                (QuantumShardBlockEntity) next.server.overworld().getBlockEntity(floor.above()), groupId));
        next.stop();
    }
}
