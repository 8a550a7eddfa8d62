/*
 * Keeps a used stack unconsumed only when infiniteMaterials is true and the stack carries no
 * quantum group reference, so grouped shards are always consumed.
 */
package net.calnemex.quantumshards.logic;

import net.calnemex.quantumshards.logic.group.QuantumGroupReference;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class QuantumShardCreativeConsumption {
    private QuantumShardCreativeConsumption() {
    }

    public static boolean preservesStack(boolean infiniteMaterials, ItemStack stack, LivingEntity owner) {
        return infiniteMaterials && QuantumGroupReference.fromItem(stack).isEmpty();
    }
}
