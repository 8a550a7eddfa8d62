/*
 * Holds an ordered list of shard placements as an immutable, codec-serializable value whose
 * operations return new arrangements rather than changing this one. Every way of building one,
 * including append and removeRandom, goes through the compact constructor, which splits grouped
 * block placements into single-count ones. removeRandom treats the placements as one run of shards
 * indexed in list order, so shard counts rather than list entries decide what is removed.
 * hasSameManifestations compares two arrangements as multisets of count, dimension and destination
 * identity, ignoring order.
 */
package net.calnemex.quantumshards.logic.group;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.calnemex.quantumshards.logic.QuantumShardDestination;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

public record QuantumArrangement(List<QuantumPlacement> placements) {
    public static final Codec<QuantumArrangement> CODEC = RecordCodecBuilder.create(instance -> instance
            .group(QuantumPlacement.CODEC.listOf().fieldOf("placements").forGetter(QuantumArrangement::placements))
            .apply(instance, QuantumArrangement::new));

    /**
     * Example: a block placement of count 3 becomes three placements of count 1, while an
     * inventory placement of count 3 stays one entry; the result is copied into an unmodifiable
     * list.
     */
    public QuantumArrangement {
        var normalized = new ArrayList<QuantumPlacement>(placements.size());
        for (var placement : placements) {
            // Block destinations hold single shards, so a grouped placement is split into ones.
            if (placement.destination() instanceof QuantumShardDestination.Block && placement.count() > 1) {
                for (var index = 0; index < placement.count(); index++) {
                    normalized.add(placement.withCount(1));
                }
            } else {
                normalized.add(placement);
            }
        }
        placements = List.copyOf(normalized);
    }

    public int totalCount() {
        var total = 0;
        for (var placement : this.placements) {
            // Overflow throws instead of wrapping to a smaller total.
            total = Math.addExact(total, placement.count());
        }
        return total;
    }

    public QuantumArrangement append(QuantumArrangement other) {
        var merged = new ArrayList<QuantumPlacement>(this.placements.size() + other.placements.size());
        merged.addAll(this.placements);
        merged.addAll(other.placements);
        return new QuantumArrangement(merged);
    }

    public QuantumArrangement removeRandom(int amount, RandomSource random) {
        var total = this.totalCount();
        // The amount is clamped to [0, totalCount]; zero returns this instance unchanged and a
        // full removal yields an empty arrangement without any sampling.
        var removalCount = Math.min(Math.max(0, amount), total);
        if (removalCount == 0) {
            return this;
        }
        if (removalCount == total) {
            return new QuantumArrangement(List.of());
        }
        // Floyd's algorithm samples without a shuffled index array, so removing
        // a few shards from a large stack does not allocate that stack.
        var selected = HashSet.<Integer>newHashSet(removalCount);
        // Each round picks a candidate in [0, bound]; on a repeat, bound itself is taken, which no
        // earlier round could have picked, so exactly removalCount distinct indices result.
        // Example: total 5 and amount 2 give rounds with bounds 3 and 4.
        for (var bound = total - removalCount; bound < total; bound++) {
            var candidate = random.nextInt(bound + 1);
            if (!selected.add(candidate)) {
                selected.add(bound);
            }
        }
        var removed = selected.stream().sorted().toList();

        var remaining = new ArrayList<QuantumPlacement>(this.placements.size());
        var index = 0;
        var removedIndex = 0;
        // Each placement covers shard indices [index, end), and the sorted removal indices falling
        // in that range are counted off. Example: counts 3 and 2 with removed {1, 4} leave counts
        // 2 and 1, and a placement that loses all its shards is dropped.
        for (var placement : this.placements) {
            var end = index + placement.count();
            var removedFromPlacement = 0;
            while (removedIndex < removed.size() && removed.get(removedIndex) < end) {
                removedFromPlacement++;
                removedIndex++;
            }
            var remainingCount = placement.count() - removedFromPlacement;
            if (remainingCount > 0) {
                remaining.add(placement.withCount(remainingCount));
            }
            index = end;
        }
        return new QuantumArrangement(remaining);
    }

    public QuantumArrangement pending() {
        return new QuantumArrangement(this.placements.stream().map(QuantumPlacement::pending).toList());
    }

    /**
     * Counts each manifestation of this arrangement, then consumes one per placement of the other;
     * a missing one fails early and any leftover fails at the end, so duplicates must match in
     * number.
     */
    public boolean hasSameManifestations(QuantumArrangement other) {
        var remaining = new HashMap<Manifestation, Integer>();
        for (var placement : this.placements) {
            remaining.merge(Manifestation.of(placement), 1, Integer::sum);
        }
        for (var placement : other.placements) {
            var manifestation = Manifestation.of(placement);
            var unmatched = remaining.get(manifestation);
            if (unmatched == null) {
                return false;
            }
            if (unmatched == 1) {
                remaining.remove(manifestation);
            } else {
                remaining.put(manifestation, unmatched - 1);
            }
        }
        return remaining.isEmpty();
    }

    // Item destinations are identified by their entity UUID alone; other destinations
    // are compared as a whole, together with count and dimension.
    private record Manifestation(int count, ResourceKey<Level> dimension, Object identity) {
        private static Manifestation of(QuantumPlacement placement) {
            var identity = placement.destination() instanceof QuantumShardDestination.Item item
                    ? item.entityUuid()
                    : placement.destination();
            return new Manifestation(placement.count(), placement.dimension(), identity);
        }
    }
}
