/*
 * Builds item stacks of the quantum shard block, looking the block up in the block registry by the
 * id of ModBlocks.QUANTUM_SHARD on every call. The group overload also writes a
 * QuantumGroupReference for the given UUID onto the new stack.
 */
package net.calnemex.quantumshards.item;

import java.util.UUID;

import net.calnemex.quantumshards.block.ModBlocks;
import net.calnemex.quantumshards.logic.group.QuantumGroupReference;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public final class QuantumShardStacks {
    private QuantumShardStacks() {
    }

    public static Block block() {
        return BuiltInRegistries.BLOCK.getValue(ModBlocks.QUANTUM_SHARD.id());
    }

    public static ItemStack create() {
        return new ItemStack(block());
    }

    public static ItemStack create(int count) {
        return new ItemStack(block(), count);
    }

    public static ItemStack create(UUID groupId, int count) {
        ItemStack stack = create(count);
        new QuantumGroupReference(groupId).saveToItem(stack);
        return stack;
    }
}
