/*
 * Merges two quantum groups when a player combines a carried stack with a clicked slot, in two
 * steps: accept records a short-lived claim from the network payload after checking the stacks
 * against the group store, and a later confirmation performs the merge. Container clicks confirm
 * through confirmContainer, which rechecks both stacks; creative results confirm through a receipt
 * from confirmCreative, and since receipt and payload may arrive in either order, both accept and
 * confirmCreative try completeCreative. Claims and receipts are kept per server and per player,
 * one each.
 */
package net.calnemex.quantumshards.logic.group;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.calnemex.quantumshards.logic.QuantumShardDestination;
import net.calnemex.quantumshards.logic.QuantumShardInventoryController;
import net.calnemex.quantumshards.logic.QuantumShardInventoryLocation;
import net.calnemex.quantumshards.network.EntanglementPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public final class QuantumEntanglementController {
    /**
     * Claims and receipts older than this many game ticks are dropped when next looked up;
     * example: one created at tick 100 is still valid at 120 and gone at 121.
     */
    private static final long CLAIM_LIFETIME_TICKS = 20L;
    /**
     * Keyed weakly by server so a stopped server's entries do not keep it reachable; clear drops
     * them explicitly. Each player holds at most one entry, and a newer one replaces it.
     */
    private static final Map<MinecraftServer, Map<UUID, Claim>> CLAIMS = new WeakHashMap<>();
    private static final Map<MinecraftServer, Map<UUID, CreativeReceipt>> CREATIVE_RECEIPTS = new WeakHashMap<>();

    private QuantumEntanglementController() {
    }

    public static void clear(MinecraftServer server) {
        CLAIMS.remove(server);
        CREATIVE_RECEIPTS.remove(server);
    }

    public static void accept(ServerPlayer player, EntanglementPayload payload) {
        var menu = menu(player, payload.containerId());
        if (menu == null || payload.slot() < 0 || payload.slot() >= menu.slots.size()) {
            return;
        }
        var clicked = menu.getSlot(payload.slot()).getItem();
        var server = player.level().getServer();
        var store = QuantumGroupStore.get(server);
        // Ids are compared in canonical form, so two ids the store maps to the same group are
        // refused as a self-merge.
        var clickedGroup = store.canonicalId(payload.clickedGroup());
        var carriedGroup = store.canonicalId(payload.carriedGroup());
        if (clickedGroup.equals(carriedGroup)) {
            return;
        }
        var resultCount = payload.clickedCount() + payload.carriedCount();
        // In the survival case the slot still holds the clicked stack unchanged; in the creative
        // case a receipt for this slot already reports the merged stack, e.g. clicked 3 and
        // carried 2 require a receipt and slot stack of 5 naming the clicked group.
        var survivalPending = matches(clicked, player, clickedGroup, payload.clickedCount());
        var creativeReceipt = creativeReceipt(player, payload.containerId(), payload.slot());
        var creativePending = creativeReceipt != null && creativeReceipt.count() == resultCount
                && creativeReceipt.groupId().equals(clickedGroup)
                && matches(clicked, player, clickedGroup, resultCount);
        if (!survivalPending && !creativePending) {
            return;
        }
        // Both groups must exist with equal arrangement counts, and the player must own the carried stack.
        var clickedTarget = store.find(clickedGroup).orElse(null);
        var carried = store.find(carriedGroup).orElse(null);
        if (clickedTarget == null || carried == null
                || clickedTarget.arrangementCount() != carried.arrangementCount()
                || !ownsCarriedStack(player, carried, payload.carriedCount())) {
            return;
        }
        // The claim is confirmed later by the matching container click or creative result.
        claims(server).put(player.getUUID(), new Claim(clickedGroup, carriedGroup, payload.containerId(),
                payload.slot(), payload.clickedCount(), payload.carriedCount(), player.level().getGameTime()));
        // A receipt that arrived before the payload is completed here, since confirmCreative has
        // already run.
        if (creativePending) {
            completeCreative(player, creativeReceipt);
        }
    }

    /**
     * Returns the merged group id, or null when no fresh claim exists for this container and slot
     * or either stack no longer has the claimed count and group.
     */
    public static UUID confirmContainer(ServerPlayer player, int containerId, int slot, ItemStack clicked,
                                        ItemStack carried) {
        var claim = take(player, containerId, slot);
        if (claim == null
                || !matches(clicked, player, claim.clickedGroup(), claim.clickedCount())
                || !matches(carried, player, claim.carriedGroup(), claim.carriedCount())) {
            return null;
        }
        return merge(player, claim);
    }

    /**
     * Results without a group reference are ignored. The receipt is stored before completion is
     * tried so a payload arriving later can still complete it through accept.
     */
    public static void confirmCreative(ServerPlayer player, int containerId, int slot, ItemStack result) {
        var reference = QuantumGroupReference.fromItem(result).orElse(null);
        if (reference == null) {
            return;
        }
        var server = player.level().getServer();
        var receipt = new CreativeReceipt(containerId, slot, result.getCount(),
                QuantumGroupStore.get(server).canonicalId(reference.groupId()), player.level().getGameTime());
        creativeReceipts(server).put(player.getUUID(), receipt);
        completeCreative(player, receipt);
    }

    /**
     * Uses peek rather than take so an unmatched receipt leaves the claim in place; claim and
     * receipt are removed only once the slot holds the summed count under the clicked group, just
     * before merging.
     */
    private static void completeCreative(ServerPlayer player, CreativeReceipt receipt) {
        var claim = peek(player, receipt.containerId(), receipt.slot());
        if (claim == null || receipt.count() != claim.clickedCount() + claim.carriedCount()
                || !receipt.groupId().equals(claim.clickedGroup())) {
            return;
        }
        var menu = menu(player, receipt.containerId());
        if (menu == null || receipt.slot() < 0 || receipt.slot() >= menu.slots.size()) {
            return;
        }
        var result = menu.getSlot(receipt.slot()).getItem();
        if (!matches(result, player, claim.clickedGroup(), receipt.count())) {
            return;
        }
        var server = player.level().getServer();
        claims(server).remove(player.getUUID());
        creativeReceipts(server).remove(player.getUUID());
        var mergedId = merge(player, claim);
        if (mergedId != null) {
            // Point the result stack at the merged group.
            new QuantumGroupReference(mergedId).saveToItem(result);
            // Rescan the player's inventory now that the stack has changed.
            QuantumShardInventoryController.scan(player.getInventory());
        }
    }

    /**
     * Looks both groups up again and rechecks their equal arrangement counts, since the store may
     * have changed after the claim was recorded; returns null if the store declines the merge.
     */
    private static UUID merge(ServerPlayer player, Claim claim) {
        var server = player.level().getServer();
        var store = QuantumGroupStore.get(server);
        var clicked = store.find(claim.clickedGroup()).orElse(null);
        var carried = store.find(claim.carriedGroup()).orElse(null);
        if (clicked == null || carried == null || clicked.arrangementCount() != carried.arrangementCount()) {
            return null;
        }
        return store.merge(server, clicked.id(), carried.id()).map(QuantumGroup::id).orElse(null);
    }

    private static Claim take(ServerPlayer player, int containerId, int slot) {
        var claim = peek(player, containerId, slot);
        if (claim != null) {
            // A claim is single-use; it is removed before its stacks are checked.
            claims(player.level().getServer()).remove(player.getUUID());
        }
        return claim;
    }

    private static Claim peek(ServerPlayer player, int containerId, int slot) {
        var server = player.level().getServer();
        var pending = CLAIMS.get(server);
        if (pending == null) {
            return null;
        }
        var claim = pending.get(player.getUUID());
        if (claim == null) {
            return null;
        }
        // Expiry is checked before container and slot, so a stale claim is removed even when the
        // lookup is for another slot, while a fresh claim for another slot is kept.
        if (player.level().getGameTime() - claim.createdAt() > CLAIM_LIFETIME_TICKS) {
            pending.remove(player.getUUID());
            return null;
        }
        if (claim.containerId() != containerId || claim.slot() != slot) {
            return null;
        }
        return claim;
    }

    private static CreativeReceipt creativeReceipt(ServerPlayer player, int containerId, int slot) {
        var server = player.level().getServer();
        var pending = CREATIVE_RECEIPTS.get(server);
        if (pending == null) {
            return null;
        }
        var receipt = pending.get(player.getUUID());
        if (receipt == null) {
            return null;
        }
        if (player.level().getGameTime() - receipt.createdAt() > CLAIM_LIFETIME_TICKS) {
            pending.remove(player.getUUID());
            return null;
        }
        return receipt.containerId() == containerId && receipt.slot() == slot ? receipt : null;
    }

    /**
     * The carried stack counts as owned when the cursor holds it with the claimed count and group,
     * or, for a player with infinite materials, when the carried group's active arrangement places
     * exactly that count in this player's inventory.
     */
    private static boolean ownsCarriedStack(ServerPlayer player, QuantumGroup carried, int count) {
        if (matches(player.containerMenu.getCarried(), player, carried.id(), count)) {
            return true;
        }
        return player.hasInfiniteMaterials() && carried.active().placements().stream().anyMatch(placement ->
                placement.count() == count
                        && placement.destination() instanceof QuantumShardDestination.Inventory inventory
                        && inventory.location() instanceof QuantumShardInventoryLocation.PlayerInventory inventoryLocation
                        && inventoryLocation.playerUuid().equals(player.getUUID()));
    }

    private static boolean matches(ItemStack stack, ServerPlayer player, UUID groupId, int count) {
        if (stack.getCount() != count) {
            return false;
        }
        var reference = QuantumGroupReference.fromItem(stack).orElse(null);
        return reference != null && QuantumGroupStore.get(player.level().getServer())
                .canonicalId(reference.groupId()).equals(groupId);
    }

    /**
     * Only the player's own inventory menu or the currently open menu are accepted; any other
     * container id yields null.
     */
    private static AbstractContainerMenu menu(ServerPlayer player, int containerId) {
        if (player.inventoryMenu.containerId == containerId) {
            return player.inventoryMenu;
        }
        return player.containerMenu.containerId == containerId ? player.containerMenu : null;
    }

    private static Map<UUID, Claim> claims(MinecraftServer server) {
        return CLAIMS.computeIfAbsent(server, ignored -> new HashMap<>());
    }

    private static Map<UUID, CreativeReceipt> creativeReceipts(MinecraftServer server) {
        return CREATIVE_RECEIPTS.computeIfAbsent(server, ignored -> new HashMap<>());
    }

    private record Claim(UUID clickedGroup, UUID carriedGroup, int containerId, int slot, int clickedCount,
                         int carriedCount, long createdAt) {
    }

    private record CreativeReceipt(int containerId, int slot, int count, UUID groupId, long createdAt) {
    }
}
