/*
 * Identifies a manifestation by where it lives: a dimension and block position, an item entity
 * UUID, an inventory slot key, or a numeric id for deferred entries.
 */
package net.calnemex.quantumshards.logic.group;

import java.util.UUID;

import net.calnemex.quantumshards.logic.QuantumShardContainerSlots;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public sealed interface QuantumManifestationKey {
    record Block(ResourceKey<Level> dimension, BlockPos position) implements QuantumManifestationKey {
        /**
         * Stores an immutable copy of the position, so later changes to a mutable BlockPos
         * argument cannot alter the key or its equality.
         */
        public Block { position = position.immutable(); }
    }

    record Item(UUID entityUuid) implements QuantumManifestationKey {}

    record Inventory(QuantumShardContainerSlots.SlotKey slot) implements QuantumManifestationKey {}

    record Deferred(long id) implements QuantumManifestationKey {}
}
