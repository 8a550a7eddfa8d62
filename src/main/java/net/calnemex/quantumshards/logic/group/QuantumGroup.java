/*
 * Immutable description of one quantum group: an active arrangement, a list of hypothetical
 * arrangements with the same total shard count, and a revision counter. Every change returns a new
 * instance built through the validating constructor, with the revision advanced by one. The codec
 * also decodes through that constructor, so loaded data meets the same rules.
 */
package net.calnemex.quantumshards.logic.group;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.calnemex.quantumshards.logic.QuantumShardLimits;
import net.minecraft.core.UUIDUtil;
import net.minecraft.util.RandomSource;

public record QuantumGroup(UUID id, long revision, List<QuantumArrangement> hypotheticals,
		QuantumArrangement active) {
	public static final Codec<QuantumGroup> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			UUIDUtil.CODEC.fieldOf("id").forGetter(QuantumGroup::id),
			Codec.LONG.fieldOf("revision").forGetter(QuantumGroup::revision),
			QuantumArrangement.CODEC.listOf().fieldOf("hypotheticals").forGetter(QuantumGroup::hypotheticals),
			QuantumArrangement.CODEC.fieldOf("active").forGetter(QuantumGroup::active)).apply(instance,
			QuantumGroup::new));

	public QuantumGroup {
		Objects.requireNonNull(id, "id");
		Objects.requireNonNull(active, "active");
		// A negative revision is clamped to 0.
		revision = Math.max(0L, revision);
		// Copies the list so later changes to the caller's list cannot reach the group.
		// List.copyOf also rejects null elements.
		hypotheticals = List.copyOf(hypotheticals);
		if (hypotheticals.size() > QuantumShardLimits.MAX_HYPOTHETICALS) {
			throw new IllegalArgumentException("Quantum group has too many hypotheticals");
		}
		int total = active.totalCount();
		if (total < 1) {
			throw new IllegalArgumentException("Quantum group must contain at least one shard");
		}
		// Every hypothetical must match the active total; for example, an active total of 4 with a
		// hypothetical of 3 throws.
		if (hypotheticals.stream().anyMatch(hypothetical -> hypothetical.totalCount() != total)) {
			throw new IllegalArgumentException("Every quantum arrangement must contain the same shard count");
		}
	}

	public int totalCount() {
		return active.totalCount();
	}

	public int arrangementCount() {
		return hypotheticals.size() + 1;
	}

	/**
	 * The active arrangement comes first, followed by the hypotheticals in order.
	 */
	public List<QuantumArrangement> allArrangements() {
		List<QuantumArrangement> arrangements = new ArrayList<>(arrangementCount());
		arrangements.add(active);
		arrangements.addAll(hypotheticals);
		return List.copyOf(arrangements);
	}

	/**
	 * Puts departed at hypotheticalIndex and makes replacementActive the active arrangement. An
	 * index out of range throws from List.set, and differing shard counts are rejected by the
	 * constructor.
	 */
	public QuantumGroup transitionTo(int hypotheticalIndex, QuantumArrangement departed,
			QuantumArrangement replacementActive) {
		List<QuantumArrangement> moved = new ArrayList<>(hypotheticals);
		moved.set(hypotheticalIndex, departed);
		return new QuantumGroup(id, nextRevision(), moved, replacementActive);
	}

	public QuantumGroup refreshActive(QuantumArrangement current) {
		// An unchanged active arrangement returns this same instance, so the revision does not
		// advance.
		return current.equals(active) ? this
				: new QuantumGroup(id, nextRevision(), hypotheticals, current);
	}

	/**
	 * The replacement must hold exactly amount shards fewer, with amount clamped to the range 0 to
	 * total. For example, with total 5 and amount 2 the replacement must hold 3, and each
	 * hypothetical then loses 2 shards at random. Any replacement that drops the total to 0 still
	 * fails the constructor's minimum of one shard.
	 */
	public QuantumGroup removeRandom(int amount, QuantumArrangement replacementActive, RandomSource random) {
		int removed = totalCount() - replacementActive.totalCount();
		if (removed != Math.min(Math.max(0, amount), totalCount())) {
			throw new IllegalArgumentException("Replacement active arrangement has the wrong shard count");
		}
		return new QuantumGroup(id, nextRevision(), hypotheticals.stream()
				.map(hypothetical -> hypothetical.removeRandom(removed, random)).toList(), replacementActive);
	}

	/**
	 * Appends the other group's arrangements to this group's, pairing them by index. The result
	 * keeps this group's id.
	 */
	public QuantumGroup merge(QuantumGroup other) {
		if (arrangementCount() != other.arrangementCount()) {
			throw new IllegalArgumentException("Quantum groups must have the same arrangement count");
		}
		List<QuantumArrangement> mergedHypotheticals = new ArrayList<>(hypotheticals.size());
		for (int hypothetical = 0; hypothetical < hypotheticals.size(); hypothetical++) {
			mergedHypotheticals.add(hypotheticals.get(hypothetical).append(other.hypotheticals.get(hypothetical)));
		}
		return new QuantumGroup(id, nextRevision(), mergedHypotheticals, active.append(other.active));
	}

	private long nextRevision() {
		// Wraps to 0 at Long.MAX_VALUE instead of overflowing to a negative value.
		return revision == Long.MAX_VALUE ? 0L : revision + 1L;
	}
}
