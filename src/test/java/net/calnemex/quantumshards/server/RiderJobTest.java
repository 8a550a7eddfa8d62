/*
 * Runs a real server to check that a player standing on a shard is carried along when the group
 * moves because a GUI covers the player's view. A shard is placed and the player is put on top of
 * it. Two snapshots then go through the server networking entry point: one with the shard seen,
 * and one with the GUI covering the view and no shards listed. Afterwards the old position must no
 * longer hold a shard, the block under the player must hold one of the same group, and the
 * player's offset from it must be unchanged.
 */
package net.calnemex.quantumshards.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.List;
import java.util.Set;

import host.Host;
import net.calnemex.quantumshards.block.entity.QuantumShardBlockEntity;
import net.calnemex.quantumshards.item.QuantumShardStacks;
import net.calnemex.quantumshards.logic.group.QuantumGroup;
import net.calnemex.quantumshards.logic.group.QuantumGroupStore;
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

/** A player standing on a shard who stops seeing (a covering GUI) is carried with it, keeping the offset. */
class RiderJobTest {
    @Test
    void playerOnAShardIsCarriedWhenAGuiCoversTheView() {
        Host host = Host.startFabric();
        BlockPos floor = new BlockPos(3, -1, 3);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, QuantumShardStacks.create());
        host.player.gameMode.useItemOn(host.player, host.server.overworld(), host.player.getMainHandItem(),
                InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false));
        host.tick(1);
        BlockPos shard = floor.above();
        QuantumGroup group = QuantumGroupStore.get(host.server).find(((QuantumShardBlockEntity)
                host.server.overworld().getBlockEntity(shard)).groupId().orElseThrow()).orElseThrow();
        // The player's client reports standing on top of the shard.
        host.player.teleportTo(host.server.overworld(), 3.25, 1.0, 3.75, Set.of(), 0, 0, false);
        host.player.setOnGround(true);

        snapshot(host, 1, false, List.of(new ShardObservation(new ShardLocator.Block(shard), group.id(),
                group.revision(), 0b11111, 0b00001, List.of())));
        host.tick(1);
        // The second snapshot has a higher sequence, the covered flag set and an empty shard list;
        // this change from seen to covered is what moves the group.
        snapshot(host, 2, true, List.of());
        host.tick(1);

        assertFalse(host.server.overworld().getBlockEntity(shard) instanceof QuantumShardBlockEntity);
        // getOnPos gives the block under the player's feet, so it finds the carried shard only if
        // the player was moved along with it.
        BlockPos support = host.player.getOnPos();
        QuantumShardBlockEntity carried = assertInstanceOf(QuantumShardBlockEntity.class,
                host.server.overworld().getBlockEntity(support));
        assertEquals(group.id(), carried.groupId().orElseThrow());
        assertEquals(new Vec3(0.25, 1.0, 0.75), host.player.position().subtract(Vec3.atLowerCornerOf(support)));
        host.stop();
    }

    private static void snapshot(Host host, long sequence, boolean guiCovered, List<ShardObservation> shards) {
        ServerNetworkingImpl.receiveFromClient(host.player, new VisibilitySnapshotPayload(sequence, guiCovered, shards));
    }
}
