/*
 * Keeps the client's latest inventory visibility frame in one volatile field and answers all
 * visibility queries from it. Snapshots enter through apply, which folds per-appearance visibility
 * bits into per-source and per-slot results. It then carries over, as hidden, sources and slots
 * that the new snapshot no longer lists, and swaps in a new immutable frame. Readers take a single
 * read of the field, so each query sees one whole frame. menuOpened and clear restore the empty
 * frame, whose minimum sequence makes group and hypothetical lookups answer PENDING until a
 * snapshot arrives. observations, worldProbes and hypotheticalSlotObservations build outgoing data
 * from that same frame.
 */
package net.calnemex.quantumshards.client;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.calnemex.quantumshards.logic.QuantumShardContainerSlots;
import net.calnemex.quantumshards.logic.QuantumShardProbe;
import net.calnemex.quantumshards.logic.group.QuantumGroupReference;
import net.calnemex.quantumshards.network.InventoryVisibilityPayload;
import net.calnemex.quantumshards.network.VisibilitySnapshotPayload;
import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;

/** Tracks visibility observations for shard items shown in the open menu. */
public final class QuantumShardInventoryVisibility {
    /**
     * Replaced whole, never mutated; volatile makes each new frame visible to other threads.
     * EMPTY's Long.MIN_VALUE sequence marks that no snapshot has been applied yet.
     */
    private static volatile Frame latestFrame = Frame.EMPTY;

    private QuantumShardInventoryVisibility() {
    }

    public static boolean isVisible(ItemStack item) {
        return result(item) == QuantumShardVisibility.Result.VISIBLE;
    }

    /**
     * Answers PENDING without a loaded level, and for stacks that carry no group reference;
     * otherwise the group id decides.
     */
    public static QuantumShardVisibility.Result result(ItemStack item) {
        var minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return QuantumShardVisibility.Result.PENDING;
        return QuantumGroupReference.fromItem(item)
            .map(QuantumGroupReference::groupId)
            .map(QuantumShardInventoryVisibility::result)
            .orElse(QuantumShardVisibility.Result.PENDING);
    }

    static QuantumShardVisibility.Result result(UUID id) {
        return latestFrame.result(id);
    }

    /**
     * Resetting to EMPTY lets the next snapshot pass the sequence check whatever its number, and
     * leaves nothing from the previous menu to carry over.
     */
    public static void menuOpened() {
        latestFrame = Frame.EMPTY;
    }

    /** Applies one snapshot unless it is older than the current one; returns whether anything changed. */
    static boolean apply(long sequence,
                         QuantumShardGuiVisibility.InventoryFrame staticFrame,
                         List<QuantumShardGuiVisibility.ItemAppearance> appearances,
                         BitSet visibility) {
        var previous = latestFrame;
        // Only strictly older snapshots are dropped, so an equal sequence is reapplied. Example:
        // with current sequence 5, sequence 5 is applied and 4 is ignored.
        if (sequence < previous.sequence) return false;
        Map<QuantumShardGuiVisibility.SourceKey, MutableSourceResult> aggregates = new LinkedHashMap<>();
        // Every source in the static frame starts hidden, with all of its candidates false; only
        // visible appearances below turn them true.
        staticFrame.sources().forEach(definition -> aggregates.put(definition.key(), new MutableSourceResult(definition)));
        Map<QuantumShardGuiVisibility.HypotheticalSlotKey, Boolean> currentOptionalSlots = new HashMap<>();
        staticFrame.hypotheticalSlots().keySet().forEach(slot -> currentOptionalSlots.put(slot, false));

        // Appearance i pairs with bit i. A bit past the end of the BitSet reads false, and
        // appearances naming a source that is not in the static frame are skipped.
        for (int i = 0; i < appearances.size(); i++) {
            var appearance = appearances.get(i);
            var visible = visibility.get(i);
            if (appearance instanceof QuantumShardGuiVisibility.InventorySourceAppearance sourceAppearance) {
                var result = aggregates.get(sourceAppearance.source());
                if (result != null && visible) result.sourceVisible = true;
            } else if (appearance instanceof QuantumShardGuiVisibility.InventoryCandidateAppearance candidateAppearance) {
                var result = aggregates.get(candidateAppearance.source());
                if (result != null && visible) result.candidates.put(candidateAppearance.candidate(), true);
            } else if (appearance instanceof QuantumShardGuiVisibility.HypotheticalSlotAppearance optionalSlot) {
                if (visible) currentOptionalSlots.put(optionalSlot.candidate(), true);
            }
        }

        Map<QuantumShardGuiVisibility.SourceKey, SourceResult> currentSources = new LinkedHashMap<>();
        aggregates.forEach((key, result) -> currentSources.put(key, result.freeze()));
        // A source absent from this snapshot is kept one more frame as hidden with missingFrames
        // 1. Example: a source seen in snapshot 7 but missing from 8 survives 8 as hidden, then is
        // dropped at 9 because its count is no longer 0.
        previous.sources.forEach((key, result) -> {
            if (!currentSources.containsKey(key) && result.missingFrames == 0) {
                currentSources.put(key, result.hiddenAfterDisappearing());
            }
        });

        Map<QuantumClientVisibilityPlan.InventoryHypotheticalKey, Map<QuantumShardContainerSlots.SlotKey, HypotheticalSlotResult>> currentSlots =
            new HashMap<>();
        staticFrame.hypotheticalSlots().forEach((key, locator) -> currentSlots
            .computeIfAbsent(key.hypothetical(), ignored -> new HashMap<>())
            .put(key.slot(), new HypotheticalSlotResult(locator, currentOptionalSlots.getOrDefault(key, false), 0)));
        // Unlike sources, carried slots have no missingFrames limit. Each further snapshot that
        // lacks them keeps them hidden and raises the counter.
        previous.hypotheticalSlots.forEach((hypothetical, previousSlots) -> previousSlots.forEach((slot, result) -> {
            var slots = currentSlots.computeIfAbsent(hypothetical, ignored -> new HashMap<>());
            if (!slots.containsKey(slot)) {
                // Slots missing from this frame are carried over as hidden.
                slots.put(slot, result.hiddenAfterDisappearing());
            }
        }));
        Map<QuantumClientVisibilityPlan.InventoryHypotheticalKey, Map<QuantumShardContainerSlots.SlotKey, HypotheticalSlotResult>> hypotheticalSlots =
            new HashMap<>();
        // Inner maps are copied as well, so the stored frame is fully unmodifiable.
        currentSlots.forEach((key, value) -> hypotheticalSlots.put(key, Map.copyOf(value)));
        var updated = new Frame(sequence, Map.copyOf(currentSources), Map.copyOf(hypotheticalSlots));
        // Change is judged by record equality of results alone. A newer sequence with identical
        // results still replaces the frame, advancing its sequence, but returns false.
        boolean logicalChange = !previous.sources.equals(updated.sources)
            || !previous.hypotheticalSlots.equals(updated.hypotheticalSlots);
        latestFrame = updated;
        return logicalChange;
    }

    static boolean hasObservations() {
        return !latestFrame.sources.isEmpty();
    }

    /** Visible when, for any of the stack sizes, every recorded slot was seen. */
    static QuantumShardVisibility.Result result(
        VisibilitySnapshotPayload.ShardLocator locator,
        long revision,
        int hypotheticalIndex,
        Set<Integer> stackSizes) {
        // An empty size set is HIDDEN even before any snapshot, since this check comes before the
        // PENDING one.
        if (stackSizes.isEmpty()) return QuantumShardVisibility.Result.HIDDEN;
        var frame = latestFrame;
        if (frame.sequence == Long.MIN_VALUE) return QuantumShardVisibility.Result.PENDING;
        // One stack size is enough. Example: with sizes {1, 2}, size 1 slots [true, false] and
        // size 2 slots [true], the result is VISIBLE. A key with no slots never counts.
        for (int stackSize : stackSizes) {
            var key = new QuantumClientVisibilityPlan.InventoryHypotheticalKey(locator, revision, hypotheticalIndex, stackSize);
            var results = frame.hypotheticalSlots.get(key);
            if (results != null && !results.isEmpty() && results.values().stream().allMatch(HypotheticalSlotResult::visible)) {
                return QuantumShardVisibility.Result.VISIBLE;
            }
        }
        return QuantumShardVisibility.Result.HIDDEN;
    }

    static List<VisibilitySnapshotPayload.InventoryCandidateObservation> hypotheticalSlotObservations(
        VisibilitySnapshotPayload.ShardLocator locator,
        long revision,
        int hypotheticalIndex) {
        List<VisibilitySnapshotPayload.InventoryCandidateObservation> output = new ArrayList<>();
        // Returns one observation per slot for every stack size of the matching shard, revision
        // and index. The order follows hash iteration, and the returned list cannot be modified.
        latestFrame.hypotheticalSlots.forEach((key, slots) -> {
            if (!key.shard().equals(locator) || key.revision() != revision
                || key.hypotheticalIndex() != hypotheticalIndex) {
                return;
            }
            slots.values().forEach(slot -> output.add(new VisibilitySnapshotPayload.InventoryCandidateObservation(
                hypotheticalIndex,
                key.stackSize(),
                slot.locator(),
                slot.visible())));
        });
        return List.copyOf(output);
    }

    static Set<QuantumShardProbe> worldProbes() {
        // The set removes duplicate probes that different sources or placements share.
        Set<QuantumShardProbe> probes = new HashSet<>();
        for (SourceResult source : latestFrame.sources.values()) {
            source.definition.group().hypotheticals().forEach(hypothetical ->
                hypothetical.placements().forEach(placement ->
                    placement.destination().worldProbe().ifPresent(probes::add)));
        }
        return Set.copyOf(probes);
    }

    static List<InventoryVisibilityPayload.ShardObservation> observations() {
        List<InventoryVisibilityPayload.ShardObservation> output = new ArrayList<>();
        for (SourceResult source : latestFrame.sources.values()) {
            List<InventoryVisibilityPayload.CandidateObservation> candidates = new ArrayList<>();
            // Every candidate the definition declares is reported, and those not seen in this
            // frame are reported as false.
            source.definition.candidates().forEach((candidate, locator) -> candidates.add(
                new InventoryVisibilityPayload.CandidateObservation(
                    locator,
                    candidate.hypotheticalIndex(),
                    source.candidates.getOrDefault(candidate, false))));
            // Bit i of known is set when hypothetical i's batch result is not PENDING, and bit i
            // of visible is set when it is VISIBLE. Example: results VISIBLE, PENDING, HIDDEN give
            // known 0b101 (5) and visible 0b001 (1).
            int known = 0;
            int visible = 0;
            var hypotheticals = source.definition.group().hypotheticals();
            for (int index = 0; index < hypotheticals.size(); index++) {
                var result = QuantumShardVisibility.result(
                    QuantumShardVisibility.BatchKey.hypothetical(
                        source.definition.group().id(), source.definition.group().revision(), index));
                if (result != QuantumShardVisibility.Result.PENDING) {
                    known |= 1 << index;
                }
                if (result == QuantumShardVisibility.Result.VISIBLE) {
                    visible |= 1 << index;
                }
            }
            output.add(new InventoryVisibilityPayload.ShardObservation(
                source.definition.source(),
                source.definition.group().id(),
                source.definition.group().revision(),
                source.definition.stackSize(),
                source.sourceVisible,
                known,
                visible,
                candidates));
        }
        return output;
    }

    static void clear() {
        latestFrame = Frame.EMPTY;
    }

    /**
     * sequence orders snapshots; sources are keyed by source; hypotheticalSlots are keyed by
     * hypothetical, then by slot.
     */
    private record Frame(long sequence,
                         Map<QuantumShardGuiVisibility.SourceKey, SourceResult> sources,
                         Map<QuantumClientVisibilityPlan.InventoryHypotheticalKey, Map<QuantumShardContainerSlots.SlotKey, HypotheticalSlotResult>> hypotheticalSlots) {
        private static final Frame EMPTY = new Frame(Long.MIN_VALUE, Map.of(), Map.of());

        /**
         * A group is VISIBLE when any of its sources had its own appearance seen; candidate
         * visibility plays no part here.
         */
        private QuantumShardVisibility.Result result(UUID id) {
            if (sequence == Long.MIN_VALUE) return QuantumShardVisibility.Result.PENDING;
            for (SourceResult source : sources.values()) {
                if (source.definition.group().id().equals(id) && source.sourceVisible) {
                    return QuantumShardVisibility.Result.VISIBLE;
                }
            }
            return QuantumShardVisibility.Result.HIDDEN;
        }
    }

    /**
     * missingFrames counts consecutive snapshots that have omitted this source; 0 means the latest
     * snapshot listed it.
     */
    private record SourceResult(QuantumShardGuiVisibility.SourceDefinition definition,
                                boolean sourceVisible,
                                Map<QuantumShardGuiVisibility.InventoryCandidateKey, Boolean> candidates,
                                int missingFrames) {
        /**
         * Resets source and candidate visibility to false, so a vanished source never keeps
         * reporting as seen.
         */
        private SourceResult hiddenAfterDisappearing() {
            Map<QuantumShardGuiVisibility.InventoryCandidateKey, Boolean> newCandidates = new HashMap<>();
            definition.candidates().keySet().forEach(candidate -> newCandidates.put(candidate, false));
            return new SourceResult(definition, false, Map.copyOf(newCandidates), missingFrames + 1);
        }
    }

    private record HypotheticalSlotResult(InventoryVisibilityPayload.SlotLocator locator, boolean visible, int missingFrames) {
        private HypotheticalSlotResult hiddenAfterDisappearing() {
            return new HypotheticalSlotResult(locator, false, missingFrames + 1);
        }
    }

    /**
     * Per-snapshot accumulator that apply fills in place; freeze turns it into an immutable result
     * with missingFrames 0.
     */
    private static final class MutableSourceResult {
        private final QuantumShardGuiVisibility.SourceDefinition definition;
        private final Map<QuantumShardGuiVisibility.InventoryCandidateKey, Boolean> candidates = new HashMap<>();
        private boolean sourceVisible;

        private MutableSourceResult(QuantumShardGuiVisibility.SourceDefinition definition) {
            this.definition = definition;
            definition.candidates().keySet().forEach(candidate -> candidates.put(candidate, false));
        }

        private SourceResult freeze() {
            return new SourceResult(definition, sourceVisible, Map.copyOf(candidates), 0);
        }
    }
}
