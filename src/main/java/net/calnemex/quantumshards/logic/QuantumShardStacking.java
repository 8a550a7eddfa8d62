/*
 * Merges a carried stack into the stack in a clicked menu slot. `canCombine` holds all the checks
 * and `combine` holds none, so `combine` should only run after `canCombine` returned true for the
 * same slot and stacks.
 */
package net.calnemex.quantumshards.logic;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class QuantumShardStacking {
	private QuantumShardStacking() {
	}

	/**
	 * `isSameItem` compares item types only, and the sum must fit the slot limit. For example,
	 * with a limit of 64, 40 + 20 passes but 40 + 30 = 70 fails, so no partial merge happens.
	 */
	public static boolean canCombine(Slot target, ItemStack clicked, ItemStack carried) {
		return !clicked.isEmpty()
				&& !carried.isEmpty()
				&& ItemStack.isSameItem(clicked, carried)
				&& target.mayPlace(carried)
				&& clicked.getCount() + carried.getCount() <= target.getMaxStackSize(clicked);
	}

	public static void combine(AbstractContainerMenu menu, int slotIndex) {
		var target = menu.getSlot(slotIndex);
		var clicked = target.getItem();
		var carried = menu.getCarried();
		// Grows the slot's own stack in place, then empties the cursor and marks the slot changed.
		clicked.grow(carried.getCount());
		menu.setCarried(ItemStack.EMPTY);
		target.setChanged();
	}
}
