/*
 * Describes where a quantum shard can be, as one of three serializable variants: a block position,
 * an item entity with its UUID and position, or an inventory location. CODEC dispatches on each
 * Type's serialized name, and each Type supplies its variant's map codec through a lambda. The
 * block and item variants each report a world probe for their position, and the inventory variant
 * reports none.
 */
package net.calnemex.quantumshards.logic;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.phys.Vec3;

public sealed interface QuantumShardDestination permits QuantumShardDestination.Block, QuantumShardDestination.Item,
        QuantumShardDestination.Inventory {
    /**
     * Writes the enum name ("block", "item" or "inventory") under the dispatch "type" field,
     * alongside the variant's own fields. Decoding reads that name first, then uses the matching
     * variant codec.
     */
    Codec<QuantumShardDestination> CODEC = StringRepresentable.fromEnum(Type::values)
            .dispatch(QuantumShardDestination::type, Type::codec);

    Type type();

    Optional<QuantumShardProbe> worldProbe();

    enum Type implements StringRepresentable {
        /**
         * The suppliers defer reading each record's private CODEC until encoding or decoding, so
         * building the enum does not force the record classes to initialize while the interface's
         * CODEC is being built.
         */
        BLOCK("block", () -> Block.CODEC),
        ITEM("item", () -> Item.CODEC),
        INVENTORY("inventory", () -> Inventory.CODEC);

        private final String serialized;
        private final Supplier<MapCodec<? extends QuantumShardDestination>> codec;

        Type(String serialized, Supplier<MapCodec<? extends QuantumShardDestination>> codec) {
            this.serialized = serialized;
            this.codec = codec;
        }

        private MapCodec<? extends QuantumShardDestination> codec() {
            return codec.get();
        }

        @Override
        public String getSerializedName() {
            return serialized;
        }
    }

    record Block(BlockPos position) implements QuantumShardDestination {
        private static final MapCodec<Block> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                BlockPos.CODEC.fieldOf("position").forGetter(Block::position)
        ).apply(instance, Block::new));

        /**
         * Stores an immutable copy, so a mutable BlockPos that is later changed cannot move the
         * destination; a null position fails here on dereference.
         */
        public Block {
            position = position.immutable();
        }

        @Override
        public Type type() {
            return Type.BLOCK;
        }

        @Override
        public Optional<QuantumShardProbe> worldProbe() {
            return Optional.of(new QuantumShardProbe.Block(position));
        }
    }

    record Item(UUID entityUuid, Vec3 position) implements QuantumShardDestination {
        private static final MapCodec<Item> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                UUIDUtil.CODEC.fieldOf("entity_uuid").forGetter(Item::entityUuid),
                Vec3.CODEC.fieldOf("position").forGetter(Item::position)
        ).apply(instance, Item::new));

        /**
         * Decoding also goes through this constructor, so invalid data fails to load. For example,
         * a position whose x is NaN or infinite throws IllegalArgumentException.
         */
        public Item {
            Objects.requireNonNull(entityUuid, "entityUuid");
            Objects.requireNonNull(position, "position");
            if (!Double.isFinite(position.x()) || !Double.isFinite(position.y()) || !Double.isFinite(position.z())) {
                throw new IllegalArgumentException("Quantum shard item position must be finite");
            }
        }

        @Override
        public Type type() {
            return Type.ITEM;
        }

        @Override
        public Optional<QuantumShardProbe> worldProbe() {
            return Optional.of(new QuantumShardProbe.Item(entityUuid, position));
        }
    }

    record Inventory(QuantumShardInventoryLocation location) implements QuantumShardDestination {
        private static final MapCodec<Inventory> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                QuantumShardInventoryLocation.CODEC.fieldOf("location").forGetter(Inventory::location)
        ).apply(instance, Inventory::new));

        public Inventory {
            Objects.requireNonNull(location, "location");
        }

        @Override
        public Type type() {
            return Type.INVENTORY;
        }

        /**
         * Inventory destinations have no world position to probe, so callers get an empty
         * Optional.
         */
        @Override
        public Optional<QuantumShardProbe> worldProbe() {
            return Optional.empty();
        }
    }
}
