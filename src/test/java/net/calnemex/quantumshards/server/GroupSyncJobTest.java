/*
 * Places an ungrouped shard next to the player, lets a tick give it a group, and then watches the
 * GroupSyncPayloads sent to the player. The group must be sent exactly once, at a tick count
 * divisible by three. It must be named as removed once the player is far away, and an explicit
 * request must be answered with only the groups that exist.
 */
package net.calnemex.quantumshards.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import host.Host;
import net.calnemex.quantumshards.block.entity.QuantumShardBlockEntity;
import net.calnemex.quantumshards.item.QuantumShardStacks;
import net.calnemex.quantumshards.logic.group.QuantumGroupStore;
import net.calnemex.quantumshards.network.GroupRequestPayload;
import net.calnemex.quantumshards.network.GroupSyncPayload;
import net.fabricmc.fabric.impl.networking.ServerNetworkingImpl;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** A group near the player is synced on every third tick, dropped when it no longer concerns them, and requests are answered. */
class GroupSyncJobTest {
    @Test
    void groupsReachThePlayersTheyConcernAndRequestsAreAnswered() {
        Host host = Host.startFabric();
        BlockPos floor = new BlockPos(2, -1, 2);
        // A stack with no group; the placed shard gets one only once a tick has run.
        host.player.setItemInHand(InteractionHand.MAIN_HAND, QuantumShardStacks.create());
        host.player.gameMode.useItemOn(host.player, host.server.overworld(), host.player.getMainHandItem(),
                InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false));
        // One tick gives the placed shard its group id.
        host.tick(1);
        UUID id = ((QuantumShardBlockEntity) host.server.overworld().getBlockEntity(floor.above())).groupId().orElseThrow();

        // Discards syncs sent before the window being watched.
        syncs(host);
        List<Integer> sentAt = new ArrayList<>();
        // Seven ticks cover at least two tick counts divisible by three, yet only one sync may
        // carry the group, so it is not sent again while unchanged.
        for (int i = 0; i < 7; i++) {
            host.tick(1);
            for (GroupSyncPayload sync : syncs(host)) {
                if (sync.groups().stream().anyMatch(group -> group.id().equals(id))) {
                    // The remainder is recorded, so the assertion below only checks which tick in
                    // the cycle the group was sent on.
                    sentAt.add(host.server.getTickCount() % 3);
                }
            }
        }
        assertEquals(List.of(0), sentAt);

        host.player.teleportTo(host.server.overworld(), 4000.5, 0, 4000.5, Set.of(), 0, 0, false);
        // Three ticks cover one full sync cycle after the teleport.
        host.tick(3);
        // Exactly one sync goes out, and its removed list names the group alone.
        assertEquals(List.of(List.of(id)), syncs(host).stream().map(GroupSyncPayload::removed).toList());

        // A random id stands for a group that does not exist.
        ServerNetworkingImpl.receiveFromClient(host.player, new GroupRequestPayload(List.of(id, UUID.randomUUID())));
        List<GroupSyncPayload> answer = syncs(host);
        // The unknown id yields no group and no extra payload: one answer holding only the known
        // group.
        assertEquals(1, answer.size());
        assertEquals(List.of(QuantumGroupStore.get(host.server).find(id).orElseThrow()), answer.getFirst().groups());
        host.stop();
    }

    private static List<GroupSyncPayload> syncs(Host host) {
        // Drains every outgoing payload and keeps only group syncs, so each call sees only what
        // was sent since the last one.
        return ServerNetworkingImpl.drainClientbound(host.player).stream()
                .filter(GroupSyncPayload.class::isInstance).map(GroupSyncPayload.class::cast).toList();
    }
}
