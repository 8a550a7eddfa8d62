/*
 * Routes three kinds of client packets to the server-side controllers that handle them. Visibility
 * snapshots are split into GUI coverage, per-shard inventory slot reports, and a per-locator
 * observation for a block entity, an item entity or a group. Spectators' visibility and inventory
 * packets are dropped. Entanglement packets are handed on unchanged.
 */
package net.calnemex.quantumshards.network;

import net.calnemex.quantumshards.block.entity.QuantumShardBlockEntity;
import net.calnemex.quantumshards.logic.QuantumShardInventoryController;
import net.calnemex.quantumshards.logic.QuantumShardItemEntityController;
import net.calnemex.quantumshards.logic.group.QuantumEntanglementController;
import net.calnemex.quantumshards.logic.group.QuantumGroupVisibilityController;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;

public final class QuantumShardNetwork {
    private QuantumShardNetwork() {
    }

    /**
     * GUI coverage is applied once per packet, before any shard is handled. After that, each
     * observation always goes to the inventory controller first and then to the one target its
     * locator picks. The switch covers every case because the locator interface is sealed.
     */
    public static void handleVisibilitySnapshot(ServerPlayer player, VisibilitySnapshotPayload payload) {
        if (player.isSpectator()) return;
        ServerLevel level = player.level();
        QuantumGroupVisibilityController.get(level.getServer())
                .acceptGuiCoverage(player, payload.guiCovered());
        for (var observation : payload.shards()) {
            QuantumShardInventoryController.acceptHypotheticalSlots(player, payload.sequence(), observation);
            switch (observation.locator()) {
                case VisibilitySnapshotPayload.ShardLocator.Block block -> {
                    // An unloaded position, or a block that is no longer a shard, skips only this
                    // observation and not the rest of the packet. The loaded check runs before
                    // getBlockEntity, so no lookup is made at unloaded positions.
                    if (!level.isLoaded(block.position())
                            || !(level.getBlockEntity(block.position()) instanceof QuantumShardBlockEntity shard)) {
                        continue;
                    }
                    shard.acceptObservation(player, payload.sequence(), observation);
                }
                case VisibilitySnapshotPayload.ShardLocator.Item item -> {
                    // The entity id is resolved in the player's current level, so an id that is
                    // unknown there, or that belongs to a non-item entity, is ignored.
                    if (!(level.getEntity(item.entityId()) instanceof ItemEntity entity)) {
                        continue;
                    }
                    QuantumShardItemEntityController.acceptObservation(
                            player, entity, payload.sequence(), observation);
                }
                case VisibilitySnapshotPayload.ShardLocator.Group group -> {
                    // A group locator only counts when its id matches the group id the observation
                    // itself carries; a mismatched pair is dropped.
                    if (!group.groupId().equals(observation.groupId())) {
                        continue;
                    }
                    QuantumGroupVisibilityController.get(level.getServer())
                            .accept(player, payload.sequence(), observation);
                }
            }
        }
    }

    public static void handleInventoryVisibility(ServerPlayer player, InventoryVisibilityPayload payload) {
        if (player.isSpectator()) return;
        QuantumShardInventoryController.accept(player, payload);
    }

    /**
     * Unlike the other two handlers, this one does no spectator check.
     */
    public static void handleEntanglement(ServerPlayer player, EntanglementPayload payload) {
        QuantumEntanglementController.accept(player, payload);
    }
}
