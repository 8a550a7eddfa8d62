/*
 * Moves a group's shard stacks that sit in inventories of this level into randomly chosen hidden
 * slots. Planning is all-or-nothing: if any inventory manifestation lacks a usable source or a
 * free hidden target, no move is made. Execution empties every source first, then fills every
 * target and registers it with the runtime. It stops with an AssertionError when a slot refuses a
 * change, and ends by resyncing viewers of the touched slots.
 */
package net.calnemex.quantumshards.logic;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import net.calnemex.quantumshards.logic.group.QuantumGroup;
import net.calnemex.quantumshards.logic.group.QuantumGroupReference;
import net.calnemex.quantumshards.logic.group.QuantumGroupRuntime;
import net.calnemex.quantumshards.logic.group.QuantumGroupStore;
import net.calnemex.quantumshards.logic.group.QuantumManifestation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

final class QuantumInventoryShuffler {
    private QuantumInventoryShuffler() {
    }

    /**
     * Returns false when the group is unknown or nothing can be planned, and true once every move
     * has been applied.
     */
    static boolean tryShuffle(ServerLevel level, UUID groupId) {
        QuantumGroup group = QuantumGroupStore.get(level.getServer())
                .findCanonical(groupId).orElse(null);
        if (group == null) {
            return false;
        }
        List<Move> moves = plan(level, group);
        if (moves.isEmpty()) {
            return false;
        }
        QuantumGroupRuntime runtime = QuantumGroupRuntime.get(level.getServer());
        // Every source is forgotten by the runtime and emptied before any target is filled. Each
        // Source keeps the stack reference it captured, which is then placed in the target.
        for (Move move : moves) {
            runtime.forget(move.source().owner());
            move.source().clear();
            if (!move.source().isEmpty()) {
                throw new AssertionError("Quantum inventory source rejected removal: "
                        + move.source().key());
            }
        }
        for (Move move : moves) {
            if (!move.target().canAccept(move.source().stack())) {
                throw new AssertionError("Quantum inventory target rejected insertion: "
                        + move.target().key());
            }
            move.target().set(move.source().stack());
            runtime.registerInventory(level, move.target(), move.location(), group.id());
            // After insertion, the target must hold a stack referencing this group with the moved
            // count.
            if (!QuantumGroupReference.matches(
                    move.target().container().getItem(move.target().slot()),
                    move.source().stack().getCount(), level.getServer(), group.id())) {
                throw new AssertionError("Quantum inventory target changed during insertion: "
                        + move.target().key());
            }
        }
        // Source and target keys are merged without duplicates, so each changed slot is checked
        // once per viewer.
        QuantumShardContainerSlots.SlotKey[] changed = moves.stream()
                .flatMap(move -> Stream.of(move.source().key(), move.target().key()))
                .distinct()
                .toArray(QuantumShardContainerSlots.SlotKey[]::new);
        QuantumInventoryScanner.broadcast(
                level, changed);
        return true;
    }

    /**
     * Only manifestations in this level's dimension with an inventory destination are planned.
     * Each draws from the hidden slots for hypothetical -1, excluding slots reserved by earlier
     * moves and its own slot. For example, three remaining targets give nextInt(3). Any missing
     * source, empty stack or empty target list returns an empty plan.
     */
    private static List<Move> plan(ServerLevel level, QuantumGroup group) {
        List<Move> moves = new ArrayList<>();
        Set<QuantumShardContainerSlots.SlotKey> reserved = new HashSet<>();
        for (QuantumManifestation manifestation
                : QuantumGroupRuntime.get(level.getServer()).reconcile(group)) {
            if (!manifestation.dimension().equals(level.dimension())
                    || !(manifestation.destination()
                    instanceof QuantumShardDestination.Inventory inventory)) {
                continue;
            }
            Source source = Source.from(manifestation.live());
            if (source == null || source.stack().isEmpty()) {
                return List.of();
            }
            List<QuantumShardInventoryLocation.ResolvedSlot> targets =
                    QuantumInventoryObservations.hiddenSlots(
                            level, group.id(), -1, inventory.location(), source.stack())
                    .stream()
                    .filter(slot -> !reserved.contains(slot.key())
                            && !slot.key().equals(source.key()))
                    .toList();
            if (targets.isEmpty()) {
                return List.of();
            }
            QuantumShardInventoryLocation.ResolvedSlot target = targets
                    .get(level.getRandom().nextInt(targets.size()));
            reserved.add(target.key());
            moves.add(new Move(source, target, inventory.location()));
        }
        return List.copyOf(moves);
    }

    private record Move(Source source, QuantumShardInventoryLocation.ResolvedSlot target,
                        QuantumShardInventoryLocation location) {
    }

    /**
     * Wraps either a menu Slot or a ResolvedSlot behind one key, stack, clear action and emptiness
     * check. Clearing a Slot passes the previous stack to setByPlayer.
     */
    private record Source(Object owner, QuantumShardContainerSlots.SlotKey key, ItemStack stack,
                          Runnable clearAction, BooleanSupplier emptyCheck) {
        private static Source from(Object owner) {
            if (owner instanceof Slot slot) {
                ItemStack stack = slot.getItem();
                return new Source(slot, QuantumShardContainerSlots.key(slot), stack,
                        () -> slot.setByPlayer(ItemStack.EMPTY, stack),
                        () -> slot.getItem().isEmpty());
            }
            if (owner instanceof QuantumShardInventoryLocation.ResolvedSlot resolvedSlot) {
                return new Source(resolvedSlot, resolvedSlot.key(),
                        resolvedSlot.container().getItem(resolvedSlot.slot()),
                        () -> resolvedSlot.set(ItemStack.EMPTY),
                        () -> resolvedSlot.container().getItem(resolvedSlot.slot()).isEmpty());
            }
            // Any other owner type yields null, which makes plan abandon every move.
            return null;
        }

        private void clear() {
            clearAction.run();
        }

        private boolean isEmpty() {
            return emptyCheck.getAsBoolean();
        }
    }
}
