package net.calnemex.quantumshards.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import host.Host;
import net.calnemex.quantumshards.logic.QuantumShardDestination;
import net.calnemex.quantumshards.logic.group.QuantumGroup;
import net.calnemex.quantumshards.logic.group.QuantumGroupStore;
import net.calnemex.quantumshards.network.GroupSyncPayload;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.impl.networking.ServerNetworkingImpl;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

/**
 * An unknown group is requested from the server once; group syncs fill the cache and alias ids, and the
 * server's next periodic sync removes the group, which does not concern the player, with its alias.
 */
class GroupCacheJobTest {
    @Test
    void unknownGroupIsRequestedOnceAndSyncsApplyGroupsAliasesAndRemovals() {
        Host host = Host.startFabric();
        // The loop always ticks at least once, and it stops at a tick count that is a multiple of
        // 3. The one tick and the two ticks below then reach the next multiple, where the periodic
        // sync drops the group.
        do {
            host.tick(1);
        } while (host.server.getTickCount() % 3 != 0);
        QuantumGroup group = QuantumGroupStore.get(host.server).createSolo(host.server.overworld(),
                new QuantumShardDestination.Block(new BlockPos(3000, 0, 3000)),
                List.of(new QuantumShardDestination.Block(new BlockPos(3002, 0, 3000))));
        UUID merged = UUID.randomUUID();

        // The id is looked up twice before any answer arrives. The drained list below must hold a
        // single sync, so the second lookup must not send another request.
        assertTrue(QuantumClientGroups.find(group.id()).isEmpty());
        assertTrue(QuantumClientGroups.find(group.id()).isEmpty());
        // The one request was answered by the server at once; the answer then goes to the client.
        List<GroupSyncPayload> answers = ServerNetworkingImpl.drainClientbound(host.player).stream()
                .map(GroupSyncPayload.class::cast).toList();
        // Exactly one answer comes back, carrying only the created group.
        assertEquals(List.of(List.of(group)), answers.stream().map(GroupSyncPayload::groups).toList());
        // Both syncs are sent back to the client: first the group itself, then an alias from a new
        // id to it with no groups.
        ServerPlayNetworking.send(host.player, answers.getFirst());
        ServerPlayNetworking.send(host.player, new GroupSyncPayload(List.of(),
                List.of(new GroupSyncPayload.Alias(merged, group.id()))));
        host.tick(1);
        // After one tick the cache resolves both the real id and the alias to the same group.
        assertEquals(group, QuantumClientGroups.find(group.id()).orElseThrow());
        assertEquals(group, QuantumClientGroups.find(merged).orElseThrow());

        // The group sits at x 3000, z 3000, far from the player, so the next periodic sync removes
        // it, and its alias goes with it.
        host.tick(2);
        assertTrue(QuantumClientGroups.find(merged).isEmpty());
        assertTrue(QuantumClientGroups.find(group.id()).isEmpty());
        host.stop();
    }
}
