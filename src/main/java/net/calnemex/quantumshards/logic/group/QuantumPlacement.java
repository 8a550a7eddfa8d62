/*
 * An immutable record of one location's share of a group: its count, dimension, destination,
 * optional slot and a confirmed flag. The codec requires a count of at least 1 and defaults
 * `inventory_slot` to -1 and `confirmed` to true. The compact constructor normalizes the slot, and
 * the `with` methods return the same instance when nothing changes.
 */
package net.calnemex.quantumshards.logic.group;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Objects;

import net.calnemex.quantumshards.logic.QuantumShardDestination;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/// One location holding part of a Quantum group's total count.
public record QuantumPlacement(
	int count,
	ResourceKey<Level> dimension,
	QuantumShardDestination destination,
	int inventorySlot,
	boolean confirmed
) {
	public static final Codec<QuantumPlacement> CODEC = RecordCodecBuilder.create(instance -> instance.group(
		Codec.intRange(1, Integer.MAX_VALUE).fieldOf("count").forGetter(QuantumPlacement::count),
		ResourceKey.codec(Registries.DIMENSION).fieldOf("dimension")
			.forGetter(QuantumPlacement::dimension),
		QuantumShardDestination.CODEC.fieldOf("destination")
			.forGetter(QuantumPlacement::destination),
		Codec.INT.optionalFieldOf("inventory_slot", -1)
			.forGetter(QuantumPlacement::inventorySlot),
		Codec.BOOL.optionalFieldOf("confirmed", true)
			.forGetter(QuantumPlacement::confirmed)
	).apply(instance, QuantumPlacement::new));

	public QuantumPlacement {
		if (count < 1) throw new IllegalArgumentException("Quantum placement count must be positive");
		Objects.requireNonNull(dimension, "dimension");
		Objects.requireNonNull(destination, "destination");
		// Only inventory destinations keep a slot, and values below -1 are clamped to -1. For
		// example, -7 becomes -1 and 3 stays 3. Every other destination always stores -1.
		inventorySlot = destination instanceof QuantumShardDestination.Inventory
			? Math.max(-1, inventorySlot) : -1;
	}

	public QuantumPlacement(
		int count,
		ResourceKey<Level> dimension,
		QuantumShardDestination destination
	) {
		this(count, dimension, destination, -1, true);
	}

	public QuantumPlacement(
		int count,
		ResourceKey<Level> dimension,
		QuantumShardDestination destination,
		int inventorySlot
	) {
		this(count, dimension, destination, inventorySlot, true);
	}

	public QuantumPlacement withCount(int replacement) {
		// A changed count goes through the canonical constructor, so a replacement below 1 throws.
		return replacement == count ? this :
			new QuantumPlacement(replacement, dimension, destination, inventorySlot, confirmed);
	}

	/**
	 * Marks the placement unconfirmed, returning itself if it already is.
	 */
	public QuantumPlacement pending() {
		return confirmed ?
			new QuantumPlacement(count, dimension, destination, inventorySlot, false) : this;
	}
}
