// Stand-in for Minecraft's EnumProperty (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.util.StringRepresentable;

public final class EnumProperty<E extends Enum<E> & StringRepresentable> extends Property<E> {
    private final List<E> values;

    private EnumProperty(String name, Class<E> type, List<E> values) {
        super(name, type);
        if (values.isEmpty()) {
            throw new IllegalArgumentException("Enum property " + name + " has no values");
        }
        // This stub keeps the values without checking that their serialized names differ, while
        // Minecraft's EnumProperty throws when two values share a name.
        this.values = List.copyOf(values);
    }

    public static <E extends Enum<E> & StringRepresentable> EnumProperty<E> create(String name, Class<E> type) {
        return create(name, type, value -> true);
    }

    public static <E extends Enum<E> & StringRepresentable> EnumProperty<E> create(String name, Class<E> type,
                                                                                   Predicate<E> filter) {
        List<E> values = new ArrayList<>();
        for (E value : type.getEnumConstants()) {
            if (filter.test(value)) {
                values.add(value);
            }
        }
        return new EnumProperty<>(name, type, values);
    }

    @Override
    public List<E> getPossibleValues() {
        return values;
    }

    @Override
    public String getName(E value) {
        return value.getSerializedName();
    }
}
