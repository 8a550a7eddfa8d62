/*
 * Server-side entry point for the shard inventory features, holding no state of its own and
 * forwarding each call to a helper. Visibility payloads, hypothetical slots, ticking and
 * hidden-slot queries go to the observations store. Opened menus go to the menu resolver and then
 * to observations. Shuffling goes to the shuffler, and container scans and slot-change broadcasts
 * go to the scanner. clear resets both the observation and resolver state for a server.
 */
package net.calnemex.quantumshards.logic;

import java.util.List;
import java.util.UUID;

import net.calnemex.quantumshards.network.InventoryVisibilityPayload;
import net.calnemex.quantumshards.network.VisibilitySnapshotPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public final class QuantumShardInventoryController {
    private QuantumShardInventoryController() {
    }

    public static void accept(ServerPlayer player, InventoryVisibilityPayload payload) {
        QuantumInventoryObservations.accept(player, payload);
    }

    public static void acceptHypotheticalSlots(
            ServerPlayer player,
            long sequence,
            VisibilitySnapshotPayload.ShardObservation observation
    ) {
        QuantumInventoryObservations.acceptWorldHypotheticals(player, sequence, observation);
    }

    /**
     * The resolver records the menu first, and observations are told about the opening afterwards.
     */
    public static void menuOpened(ServerPlayer player, AbstractContainerMenu menu) {
        QuantumInventoryMenuResolver.menuOpened(player, menu);
        QuantumInventoryObservations.menuOpened(player);
    }

    public static void tick(MinecraftServer server) {
        QuantumInventoryObservations.tick(server);
    }

    public static void clear(MinecraftServer server) {
        QuantumInventoryObservations.clear(server);
        QuantumInventoryMenuResolver.clear(server);
    }

    /**
     * Delegates the lookup of the slots hidden for this group, hypothetical index, location and
     * stack to the observations store, which returns them as resolved slots.
     */
    public static List<QuantumShardInventoryLocation.ResolvedSlot> hiddenSlots(
            ServerLevel level,
            UUID groupId,
            int hypothetical,
            QuantumShardInventoryLocation location,
            ItemStack stack
    ) {
        return QuantumInventoryObservations.hiddenSlots(level, groupId, hypothetical, location, stack);
    }

    public static boolean tryShuffle(ServerLevel level, UUID groupId) {
        return QuantumInventoryShuffler.tryShuffle(level, groupId);
    }

    public static void scan(Container container) {
        QuantumInventoryScanner.scan(container);
    }

    public static void scan(ServerLevel level, Container container) {
        QuantumInventoryScanner.scan(level, container);
    }

    /**
     * Takes changed slots as SlotKeys, which are already resolved past compound containers to the
     * half that holds each slot.
     */
    public static void broadcast(ServerLevel level, QuantumShardContainerSlots.SlotKey... changedSlots) {
        QuantumInventoryScanner.broadcast(level, changedSlots);
    }
}
