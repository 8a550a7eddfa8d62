// Stand-in for Minecraft's TypedEntityData (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.item.component;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.TagValueInput;

/**
 * Saved entity data on an item (such as BLOCK_ENTITY_DATA): the type it belongs to and its tag,
 * kept without the "id" key. Encoded as the tag with "id" set to the type's id.
 */
public final class TypedEntityData<IdType> {
    private static final String ID_TAG = "id";

    private final IdType type;
    private final CompoundTag tag;

    private TypedEntityData(IdType type, CompoundTag tag) {
        this.type = type;
        this.tag = stripId(tag);
    }

    public static <IdType> TypedEntityData<IdType> of(IdType type, CompoundTag tag) {
        return new TypedEntityData<>(type, tag);
    }

    public static <IdType> Codec<TypedEntityData<IdType>> codec(Codec<IdType> idCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<TypedEntityData<IdType>, T>> decode(DynamicOps<T> ops, T input) {
                Tag converted = convert(ops, NbtOps.INSTANCE, input);
                if (!(converted instanceof CompoundTag compound)) {
                    return DataResult.error(() -> "Entity data is not a compound: " + input);
                }
                Tag id = compound.get(ID_TAG);
                if (id == null) {
                    return DataResult.error(() -> "Entity data has no id: " + compound);
                }
                return idCodec.parse(NbtOps.INSTANCE, id)
                        .map(type -> Pair.of(new TypedEntityData<>(type, compound), input));
            }

            @Override
            public <T> DataResult<T> encode(TypedEntityData<IdType> data, DynamicOps<T> ops, T prefix) {
                return idCodec.encodeStart(NbtOps.INSTANCE, data.type).map(id -> {
                    CompoundTag compound = data.tag.copy();
                    compound.put(ID_TAG, id);
                    return convert(NbtOps.INSTANCE, ops, compound);
                });
            }
        };
    }

    public IdType type() {
        return type;
    }

    public CompoundTag copyTagWithoutId() {
        return tag.copy();
    }

    /** Merges this data over the block entity's own saved data and loads the result into it. */
    public void loadInto(BlockEntity blockEntity, HolderLookup.Provider registries) {
        CompoundTag merged = blockEntity.saveCustomOnly(registries);
        merged.merge(tag);
        blockEntity.loadCustomOnly(TagValueInput.create(ProblemReporter.DISCARDING, registries, merged));
    }

    @Override
    public boolean equals(Object other) {
        return this == other
                || other instanceof TypedEntityData<?> data && type == data.type && tag.equals(data.tag);
    }

    @Override
    public int hashCode() {
        return 31 * Objects.hashCode(type) + tag.hashCode();
    }

    @Override
    public String toString() {
        return type + " " + tag;
    }

    private static CompoundTag stripId(CompoundTag tag) {
        CompoundTag copy = tag.copy();
        copy.remove(ID_TAG);
        return copy;
    }

    /** Rebuilds a value of one format in another: maps, lists, strings and numbers. */
    @SuppressWarnings("unchecked")
    private static <S, T> T convert(DynamicOps<S> from, DynamicOps<T> to, S value) {
        if (from == to) {
            return (T) value;
        }
        DataResult<Map<String, S>> map = from.getMap(value);
        if (map.isSuccess()) {
            Map<String, T> converted = new LinkedHashMap<>();
            map.getOrThrow().forEach((key, entry) -> converted.put(key, convert(from, to, entry)));
            return to.createMap(converted);
        }
        DataResult<Stream<S>> list = from.getStream(value);
        if (list.isSuccess()) {
            List<T> converted = list.getOrThrow().map(entry -> convert(from, to, entry)).toList();
            return to.createList(converted.stream());
        }
        DataResult<String> string = from.getStringValue(value);
        if (string.isSuccess()) {
            return to.createString(string.getOrThrow());
        }
        // Short values come out as ints and Float and other non-byte, non-long numbers as doubles
        // in this stub, whereas NbtOps.convertTo in Minecraft keeps each numeric tag type.
        DataResult<Number> number = from.getNumberValue(value);
        if (number.isSuccess()) {
            Number n = number.getOrThrow();
            if (n instanceof Byte b) {
                return to.createByte(b);
            }
            if (n instanceof Integer || n instanceof Short) {
                return to.createInt(n.intValue());
            }
            if (n instanceof Long l) {
                return to.createLong(l);
            }
            return to.createDouble(n.doubleValue());
        }
        return to.empty();
    }
}
