// Stand-in for Minecraft's DataComponents (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class DataComponents {
    // Component types by their saved name ("minecraft:..."), in registration order.
    private static final Map<String, DataComponentType<?>> BY_NAME = new LinkedHashMap<>();
    private static final Codec<BlockEntityType<?>> BLOCK_ENTITY_TYPE_CODEC = Identifier.CODEC.comapFlatMap(
            id -> {
                BlockEntityType<?> type = BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(id);
                return type == null
                        ? DataResult.error(() -> "Unknown block entity type: " + id)
                        : DataResult.success(type);
            },
            type -> BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type));

    public static final DataComponentType<Integer> MAX_STACK_SIZE = register(
            "max_stack_size", builder -> builder.persistent(Codec.intRange(1, 99)));
    public static final DataComponentType<TypedEntityData<BlockEntityType<?>>> BLOCK_ENTITY_DATA = register(
            "block_entity_data", builder -> builder.persistent(
                    TypedEntityData.codec(BLOCK_ENTITY_TYPE_CODEC)));
    public static final DataComponentType<Equippable> EQUIPPABLE = register(
            "equippable", builder -> builder.persistent(Equippable.CODEC));
    /**
     * TOOL gets no codec in this stub, so it is transient: a patch holding it is skipped on encode
     * and rejected on decode, unlike Minecraft, where the tool component is persistent.
     */
    public static final DataComponentType<Tool> TOOL = register("tool", builder -> builder);

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(
            String name, UnaryOperator<DataComponentType.Builder<T>> configure) {
        DataComponentType<T> type = configure.apply(DataComponentType.builder()).build();
        BY_NAME.put("minecraft:" + name, type);
        return type;
    }

    static DataComponentType<?> byName(String name) {
        return BY_NAME.get(name.contains(":") ? name : "minecraft:" + name);
    }

    static String nameOf(DataComponentType<?> type) {
        for (Map.Entry<String, DataComponentType<?>> entry : BY_NAME.entrySet()) {
            if (entry.getValue() == type) {
                return entry.getKey();
            }
        }
        return null;
    }
}
