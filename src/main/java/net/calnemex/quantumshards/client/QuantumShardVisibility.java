/*
 * Keeps the client's latest visibility results for shard probes and for batches, and notifies
 * listeners when block positions enter or leave the visible set. Two sets decide which probes
 * count as tracked: one filled by track or isVisible, and one replaced as a whole by
 * replaceTracked. apply installs a new frame whose known and visible bit sets are indexed by the
 * probe list passed with them, rejects strictly older sequences, and fires transitions by
 * comparing the old frame with the new one. All shared state sits in static volatile fields that
 * are swapped for new values rather than edited in place, and the listener lists are copy-on-write
 * so that firing iterates a snapshot.
 */
package net.calnemex.quantumshards.client;

import java.util.BitSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.calnemex.quantumshards.logic.QuantumShardProbe;
import net.minecraft.core.BlockPos;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class QuantumShardVisibility {
    private static final Logger LOGGER = LoggerFactory.getLogger("quantumshards/visibility-events");
    /**
     * Probes registered one by one; a probe here counts as tracked even when it is absent from
     * shardProbes.
     */
    private static final Set<QuantumShardProbe.Block> MANUALLY_TRACKED = ConcurrentHashMap.newKeySet();
    private static final List<Consumer<BlockPos>> BECAME_VISIBLE_LISTENERS = new CopyOnWriteArrayList<>();
    private static final List<Consumer<BlockPos>> BECAME_HIDDEN_LISTENERS = new CopyOnWriteArrayList<>();

    /**
     * Swapped for a fresh immutable set by replaceTracked, so a reader on another thread sees
     * either the old set or the new one.
     */
    private static volatile Set<QuantumShardProbe> shardProbes = Set.of();
    private static volatile Map<BatchKey, Set<QuantumShardProbe>> batches = Map.of();
    private static volatile VisibilityFrame latestFrame = VisibilityFrame.EMPTY;
    private static volatile BatchFrame latestBatchFrame = BatchFrame.EMPTY;

    private QuantumShardVisibility() {
    }

    public enum Result {
        PENDING,
        HIDDEN,
        VISIBLE
    }

    /**
     * A hypotheticalIndex of -1 marks the active arrangement, and hypothetical rejects negative
     * indices so the two kinds of key never collide: active(g, 5) is (g, 5, -1), while
     * hypothetical(g, 5, 0) is (g, 5, 0).
     */
    record BatchKey(UUID groupId, long revision, int hypotheticalIndex) {
        static BatchKey active(UUID groupId, long revision) {
            return new BatchKey(groupId, revision, -1);
        }

        static BatchKey hypothetical(UUID groupId, long revision, int hypotheticalIndex) {
            if (hypotheticalIndex < 0)
                throw new IllegalArgumentException("Invalid hypothetical index");
            return new BatchKey(groupId, revision, hypotheticalIndex);
        }
    }

    public static void track(BlockPos position) {
        MANUALLY_TRACKED.add(new QuantumShardProbe.Block(position));
    }

    public static void untrack(BlockPos position) {
        MANUALLY_TRACKED.remove(new QuantumShardProbe.Block(position));
    }

    /**
     * The position is added to manual tracking before the lookup, so it appears in trackedProbes
     * from then on; it reads as not visible until a frame that includes it marks it both known and
     * visible.
     */
    public static boolean isVisible(BlockPos position) {
        var probe = new QuantumShardProbe.Block(position);
        MANUALLY_TRACKED.add(probe);
        return result(probe) == Result.VISIBLE;
    }

    public static Result result(BlockPos position) {
        return result(new QuantumShardProbe.Block(position));
    }

    static Result result(QuantumShardProbe probe) {
        // A probe that has dropped out of both tracking sets reads PENDING, even if the last frame
        // still holds a result for it.
        if (!MANUALLY_TRACKED.contains(probe) && !shardProbes.contains(probe)) return Result.PENDING;
        return latestFrame.result(probe);
    }

    static Result result(BatchKey batch) {
        return latestBatchFrame.result(batch);
    }

    public static Subscription onBecameVisible(Consumer<BlockPos> listener) {
        return addListener(BECAME_VISIBLE_LISTENERS, listener);
    }

    public static Subscription onBecameHidden(Consumer<BlockPos> listener) {
        return addListener(BECAME_HIDDEN_LISTENERS, listener);
    }

    /**
     * Comparing the previous frame against EMPTY fires a became-hidden event for each block that
     * was visible and never fires a became-visible event.
     */
    public static void clear() {
        var previous = latestFrame;
        MANUALLY_TRACKED.clear();
        shardProbes = Set.of();
        batches = Map.of();
        latestFrame = VisibilityFrame.EMPTY;
        latestBatchFrame = BatchFrame.EMPTY;
        fireTransitions(previous, VisibilityFrame.EMPTY);
    }

    /**
     * The LinkedHashSet puts shardProbes first, then adds manual probes not already present, so
     * each probe appears once; whoever builds a frame must index its bits by position in the list
     * handed to apply.
     */
    static List<QuantumShardProbe> trackedProbes() {
        var probes = new LinkedHashSet<>(shardProbes);
        probes.addAll(MANUALLY_TRACKED);
        return List.copyOf(probes);
    }

    static Map<BatchKey, Set<QuantumShardProbe>> trackedBatches() {
        return batches;
    }

    static boolean individuallyTracked(QuantumShardProbe probe) {
        return MANUALLY_TRACKED.contains(probe);
    }

    /**
     * This overload also empties batches; latestBatchFrame is not touched, so existing batch
     * results remain until the next apply.
     */
    static void replaceTracked(Set<QuantumShardProbe> probes) {
        shardProbes = Set.copyOf(probes);
        batches = Map.of();
    }

    /**
     * Each batch set and the map itself are copied, so later changes to the caller's collections
     * do not reach readers.
     */
    static void replaceTracked(
            Set<QuantumShardProbe> probes,
            Map<BatchKey, Set<QuantumShardProbe>> replacementBatches
    ) {
        shardProbes = Set.copyOf(probes);
        var frozen = new HashMap<BatchKey, Set<QuantumShardProbe>>();
        replacementBatches.forEach((key, value) -> frozen.put(key, Set.copyOf(value)));
        batches = Map.copyOf(frozen);
    }

    /**
     * Unlike clear, this keeps both tracking sets and only drops results, still firing hidden
     * events for blocks that were visible.
     */
    static void clearResults() {
        var previous = latestFrame;
        latestFrame = VisibilityFrame.EMPTY;
        latestBatchFrame = BatchFrame.EMPTY;
        fireTransitions(previous, VisibilityFrame.EMPTY);
    }

    /**
     * With an empty key list, the batch frame is replaced by one in which every batch reads
     * PENDING.
     */
    static boolean apply(long sequence, List<QuantumShardProbe> probes, BitSet known, BitSet visible) {
        return apply(sequence, probes, known, visible, List.of(), new BitSet(), new BitSet());
    }

    static boolean apply(
            long sequence,
            List<QuantumShardProbe> probes,
            BitSet known,
            BitSet visible,
            List<BatchKey> batchKeys,
            BitSet batchKnown,
            BitSet batchVisible
    ) {
        // Only strictly older sequences are rejected, so an equal sequence replaces the frame;
        // EMPTY uses Long.MIN_VALUE so any first sequence passes.
        var current = latestFrame;
        if (sequence < current.sequence) return false;
        // The clones let the caller reuse its bit sets. Masking visible with known matters for
        // forEachVisible, which reads only visible: known {0} and visible {0, 1} become visible
        // {0}, so probe 1 fires no became-visible event.
        var safeKnown = (BitSet) known.clone();
        var safeVisible = (BitSet) visible.clone();
        safeVisible.and(safeKnown);
        var next = new VisibilityFrame(sequence, probes, safeKnown, safeVisible);
        // changed compares per-probe results rather than sequences, so a newer frame with
        // identical results still replaces latestFrame but returns false and fires nothing.
        boolean changed = !current.matches(next);
        latestFrame = next;

        var currentBatches = latestBatchFrame;
        var safeBatchKnown = (BitSet) batchKnown.clone();
        var safeBatchVisible = (BitSet) batchVisible.clone();
        safeBatchVisible.and(safeBatchKnown);
        var nextBatches = new BatchFrame(sequence, batchKeys, safeBatchKnown, safeBatchVisible);
        // A batch change makes apply return true, but only probe transitions reach listeners.
        changed |= !currentBatches.matches(nextBatches);
        latestBatchFrame = nextBatches;

        if (changed)
            fireTransitions(current, next);
        return changed;
    }

    @FunctionalInterface
    public interface Subscription extends AutoCloseable {
        @Override
        void close();
    }

    /**
     * The returned Subscription removes one matching occurrence, so a listener registered twice
     * needs two closes.
     */
    private static Subscription addListener(List<Consumer<BlockPos>> listeners, Consumer<BlockPos> listener) {
        Objects.requireNonNull(listener, "listener");
        listeners.add(listener);
        return () -> listeners.remove(listener);
    }

    /**
     * Only Block probes fire events, and a probe visible in both frames fires neither: with
     * previous visible {A, B} and next visible {B, C}, C fires became-visible and A fires
     * became-hidden.
     */
    private static void fireTransitions(VisibilityFrame previous, VisibilityFrame next) {
        next.forEachVisible(probe -> {
            if (probe instanceof QuantumShardProbe.Block block && previous.result(probe) != Result.VISIBLE)
                fire(BECAME_VISIBLE_LISTENERS, block.position());
        });
        previous.forEachVisible(probe -> {
            if (probe instanceof QuantumShardProbe.Block block && next.result(probe) != Result.VISIBLE)
                fire(BECAME_HIDDEN_LISTENERS, block.position());
        });
    }

    /**
     * An exception from one listener is logged, and the remaining listeners still run.
     */
    private static void fire(List<Consumer<BlockPos>> listeners, BlockPos position) {
        for (var listener : listeners) {
            try {
                listener.accept(position);
            } catch (RuntimeException exception) {
                LOGGER.error("Quantum shard visibility listener failed at {}", position, exception);
            }
        }
    }

    /**
     * Bit i of known and visible refers to probes.get(i); indices maps each probe back to its bit.
     */
    private static final class VisibilityFrame {
        private static final VisibilityFrame EMPTY = new VisibilityFrame(Long.MIN_VALUE, List.of(), new BitSet(), new BitSet());

        private final long sequence;
        private final List<QuantumShardProbe> probes;
        private final Map<QuantumShardProbe, Integer> indices;
        private final BitSet known;
        private final BitSet visible;

        private VisibilityFrame(long sequence, List<QuantumShardProbe> probes, BitSet known, BitSet visible) {
            this.sequence = sequence;
            this.probes = List.copyOf(probes);
            this.known = known;
            this.visible = visible;
            // If a probe appears twice in the list, the map keeps its last index, so result reads
            // that index's bits.
            this.indices = HashMap.newHashMap(probes.size());
            for (int index = 0; index < probes.size(); index++)
                this.indices.put(probes.get(index), index);
        }

        private Result result(QuantumShardProbe probe) {
            var index = indices.get(probe);
            if (index == null || !known.get(index)) return Result.PENDING;
            return visible.get(index) ? Result.VISIBLE : Result.HIDDEN;
        }

        /**
         * Walks the set bits of visible in ascending order; because apply masks visible with
         * known, every probe reached here is also known.
         */
        private void forEachVisible(Consumer<QuantumShardProbe> consumer) {
            for (int index = visible.nextSetBit(0); index >= 0; index = visible.nextSetBit(index + 1))
                consumer.accept(probes.get(index));
        }

        /**
         * Two frames match when they cover the same probes and give each one the same result;
         * probe order and sequence are ignored.
         */
        private boolean matches(VisibilityFrame other) {
            if (!indices.keySet().equals(other.indices.keySet())) return false;
            for (var probe : indices.keySet()) {
                if (result(probe) != other.result(probe)) return false;
            }
            return true;
        }
    }

    /**
     * Uses the same bit scheme, keyed by BatchKey; it keeps no key list because batch results fire
     * no events.
     */
    private static final class BatchFrame {
        private static final BatchFrame EMPTY = new BatchFrame(Long.MIN_VALUE, List.of(), new BitSet(), new BitSet());

        private final long sequence;
        private final Map<BatchKey, Integer> indices;
        private final BitSet known;
        private final BitSet visible;

        private BatchFrame(long sequence, List<BatchKey> keys, BitSet known, BitSet visible) {
            this.sequence = sequence;
            this.known = known;
            this.visible = visible;
            this.indices = HashMap.newHashMap(keys.size());
            for (int index = 0; index < keys.size(); index++)
                this.indices.put(keys.get(index), index);
        }

        private Result result(BatchKey key) {
            var index = indices.get(key);
            if (index == null || !known.get(index)) return Result.PENDING;
            return visible.get(index) ? Result.VISIBLE : Result.HIDDEN;
        }

        private boolean matches(BatchFrame other) {
            if (!indices.keySet().equals(other.indices.keySet())) return false;
            for (var key : indices.keySet()) {
                if (result(key) != other.result(key)) return false;
            }
            return true;
        }
    }
}
