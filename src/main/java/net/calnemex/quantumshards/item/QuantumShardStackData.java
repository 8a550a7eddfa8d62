/*
 * Edits the block entity data component on an item stack so that the stored tag always belongs to
 * the quantum shard block entity type. Both methods work on the tag from copyTagWithoutId and
 * write a new component back with stack.set.
 */
package net.calnemex.quantumshards.item;

import net.calnemex.quantumshards.block.entity.ModBlockEntities;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class QuantumShardStackData {
    private QuantumShardStackData() {
    }

    public static void mergeBlockEntityData(ItemStack stack, CompoundTag update) {
        TypedEntityData<BlockEntityType<?>> existing = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        // Data stored for any other block entity type is thrown away rather than merged.
        CompoundTag data = existing != null && existing.type() == ModBlockEntities.quantumShard()
                ? existing.copyTagWithoutId()
                : new CompoundTag();
        // Keys present in update overwrite stored ones, and nested compounds are merged
        // recursively.
        data.merge(update);
        stack.set(DataComponents.BLOCK_ENTITY_DATA, TypedEntityData.of(ModBlockEntities.quantumShard(), data));
    }

    public static void removeBlockEntityData(ItemStack stack, String key) {
        TypedEntityData<BlockEntityType<?>> existing = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        // A stack without shard data is left as it is.
        if (existing == null || existing.type() != ModBlockEntities.quantumShard()) {
            return;
        }

        CompoundTag data = existing.copyTagWithoutId();
        // The component is rewritten only if the key was present.
        if (data.remove(key) != null) {
            stack.set(DataComponents.BLOCK_ENTITY_DATA, TypedEntityData.of(ModBlockEntities.quantumShard(), data));
        }
    }
}
