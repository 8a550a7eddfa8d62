// Stand-in for Minecraft's ChestBlockEntity (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.block.entity;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A chest's 27 slots, saved as "Items": a list of item stacks each with its "Slot" byte. */
public class ChestBlockEntity extends BlockEntity implements Container {
    private static final int SIZE = 27;
    private static final Codec<List<SlotStack>> ITEMS_CODEC = new SlotStackCodec().listOf();

    private final NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.CHEST, pos, state);
    }

    @Override
    public int getContainerSize() {
        return SIZE;
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        // An out-of-range slot throws from the list here, while Minecraft's
        // ContainerHelper.removeItem returns an empty stack for it.
        ItemStack stack = items.get(slot);
        if (stack.isEmpty() || amount <= 0) {
            return ItemStack.EMPTY;
        }
        ItemStack removed = stack.split(amount);
        if (stack.isEmpty()) {
            items.set(slot, ItemStack.EMPTY);
        }
        setChanged();
        return removed;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        stack.limitSize(getMaxStackSize(stack));
        setChanged();
    }

    /** Spills the contents where the chest stood when its block is removed. */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (level == null) {
            return;
        }
        for (int slot = 0; slot < SIZE; slot++) {
            ItemStack stack = items.get(slot);
            if (!stack.isEmpty()) {
                Block.popResource(level, pos, stack);
                items.set(slot, ItemStack.EMPTY);
            }
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Only "Items" is read; Minecraft's chest can instead hold a "LootTable" key and fill its
        // slots from it when first opened.
        items.clear();
        input.read("Items", ITEMS_CODEC).ifPresent(stacks -> {
            for (SlotStack entry : stacks) {
                if (entry.slot() >= 0 && entry.slot() < SIZE) {
                    items.set(entry.slot(), entry.stack());
                }
            }
        });
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        List<SlotStack> stacks = new ArrayList<>();
        for (int slot = 0; slot < SIZE; slot++) {
            if (!items.get(slot).isEmpty()) {
                stacks.add(new SlotStack(slot, items.get(slot)));
            }
        }
        output.store("Items", ITEMS_CODEC, stacks);
    }

    private record SlotStack(int slot, ItemStack stack) {
    }

    // An item stack's own entries plus its slot number as the byte "Slot".
    private static final class SlotStackCodec implements Codec<SlotStack> {
        @Override
        public <T> DataResult<Pair<SlotStack, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                T slot = map.get("Slot");
                if (slot == null) {
                    return DataResult.error(() -> "Missing Slot in " + input);
                }
                return ops.getNumberValue(slot).flatMap(number -> ItemStack.CODEC.parse(ops, input)
                        .map(stack -> Pair.of(new SlotStack(number.intValue() & 255, stack), input)));
            });
        }

        @Override
        public <T> DataResult<T> encode(SlotStack input, DynamicOps<T> ops, T prefix) {
            return ItemStack.CODEC.encodeStart(ops, input.stack()).flatMap(ops::getMap).map(map -> {
                Map<String, T> withSlot = new LinkedHashMap<>(map);
                withSlot.put("Slot", ops.createByte((byte) input.slot()));
                return ops.createMap(withSlot);
            });
        }
    }
}
