// Stand-in for Minecraft's ItemStack (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * An item, a count and the stack's component changes against the item's defaults. Empty when it
 * has no item, the air item, or a count of zero or less.
 */
public final class ItemStack {
    private static final Codec<Item> ITEM_CODEC = Identifier.CODEC.comapFlatMap(
            id -> {
                Item item = BuiltInRegistries.ITEM.getValue(id);
                return item == null ? DataResult.error(() -> "Unknown item: " + id) : DataResult.success(item);
            },
            item -> BuiltInRegistries.ITEM.getKey(item));
    private static final Codec<ItemStack> STACK_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ITEM_CODEC.fieldOf("id").forGetter(ItemStack::getItem),
            Codec.intRange(1, 99).optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
            DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY)
                    .forGetter(ItemStack::getComponentsPatch)
    ).apply(instance, ItemStack::new));
    /** A non-empty stack: {id, count, components}. Empty stacks fail to encode and decode. */
    public static final Codec<ItemStack> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<ItemStack, T>> decode(DynamicOps<T> ops, T input) {
            // Minecraft's codec also rejects a stack whose count exceeds its max stack size; this
            // stub only rejects empty stacks, so any non-air item with a count from 1 to 99
            // passes.
            return STACK_CODEC.decode(ops, input).flatMap(pair -> pair.getFirst().isEmpty()
                    ? DataResult.error(() -> "Item must not be minecraft:air")
                    : DataResult.success(pair));
        }

        @Override
        public <T> DataResult<T> encode(ItemStack stack, DynamicOps<T> ops, T prefix) {
            return stack.isEmpty()
                    ? DataResult.error(() -> "Cannot encode empty ItemStack")
                    : STACK_CODEC.encode(stack, ops, prefix);
        }

        @Override
        public String toString() {
            return "ItemStack";
        }
    };
    public static final ItemStack EMPTY = new ItemStack((Void) null);

    private final @Nullable Item item;
    private final Map<DataComponentType<?>, Optional<?>> patch = new LinkedHashMap<>();
    private int count;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item.asItem();
        this.count = count;
    }

    private ItemStack(Item item, int count, DataComponentPatch components) {
        this(item, count);
        for (Map.Entry<DataComponentType<?>, Optional<?>> entry : components.entrySet()) {
            applyPatchEntry(entry.getKey(), entry.getValue());
        }
    }

    private ItemStack(Void unused) {
        this.item = null;
        this.count = 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public void limitSize(int maxSize) {
        if (!isEmpty() && count > maxSize) {
            setCount(maxSize);
        }
    }

    /** Takes up to amount items off this stack into a new stack with the same components. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack split = copyWithCount(taken);
        shrink(taken);
        return split;
    }

    /** Shrinks by amount unless the entity has infinite materials (creative). */
    public void consume(int amount, @Nullable LivingEntity entity) {
        if (entity == null || !entity.hasInfiniteMaterials()) {
            shrink(amount);
        }
    }

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.patch.putAll(patch);
        return copy;
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public boolean isStackable() {
        // Minecraft also treats a damaged item that can take damage as not stackable; this stub
        // looks at the max stack size only.
        return getMaxStackSize() > 1;
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T get(DataComponentType<T> type) {
        if (isEmpty()) {
            return null;
        }
        Optional<?> patched = patch.get(type);
        if (patched != null) {
            return (T) patched.orElse(null);
        }
        return item.defaultComponent(type);
    }

    public boolean isCorrectToolForDrops(BlockState state) {
        Tool tool = get(DataComponents.TOOL);
        return tool != null && tool.isCorrectForDrops(state);
    }

    public <T> T getOrDefault(DataComponentType<T> type, T defaultValue) {
        T value = get(type);
        return value != null ? value : defaultValue;
    }

    /** Sets (or with null removes) a component and returns the previous value. */
    public <T> @Nullable T set(DataComponentType<T> type, @Nullable T value) {
        if (item == null) {
            return null;
        }
        T previous = get(type);
        applyPatchEntry(type, Optional.ofNullable(value));
        return previous;
    }

    public DataComponentPatch getComponentsPatch() {
        DataComponentPatch.Builder builder = DataComponentPatch.builder();
        for (Map.Entry<DataComponentType<?>, Optional<?>> entry : patch.entrySet()) {
            addToBuilder(builder, entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    private void applyPatchEntry(DataComponentType<?> type, Optional<?> value) {
        Object defaultValue = item == null ? null : item.defaultComponent(type);
        if (Objects.equals(value.orElse(null), defaultValue)) {
            patch.remove(type);
        } else {
            patch.put(type, value);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void addToBuilder(DataComponentPatch.Builder builder, DataComponentType<T> type, Optional<?> value) {
        if (value.isPresent()) {
            builder.set(type, (T) value.get());
        } else {
            builder.remove(type);
        }
    }

    public InteractionResult useOn(UseOnContext context) {
        // Minecraft first returns PASS for a player who may not build when the stack may not be
        // placed on that block in adventure mode, and also awards a use stat; this stub just
        // delegates to the item.
        return getItem().useOn(context);
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public int getUseDuration(LivingEntity entity) {
        return getItem().getUseDuration(this, entity);
    }

    public static boolean isSameItem(ItemStack first, ItemStack second) {
        return first.is(second.getItem());
    }

    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        if (!first.is(second.getItem())) {
            return false;
        }
        return first.isEmpty() && second.isEmpty() || first.patch.equals(second.patch);
    }

    /** Same item, components and count. */
    public static boolean matches(ItemStack first, ItemStack second) {
        return first == second || first.getCount() == second.getCount() && isSameItemSameComponents(first, second);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem() + (patch.isEmpty() ? "" : " " + patch);
    }
}
