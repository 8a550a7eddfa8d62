// Stand-in for Minecraft's ArmorSlot (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.inventory;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.Equippable;

/** An armor slot: takes one item that is equippable in its equipment slot. */
public class ArmorSlot extends Slot {
    private final EquipmentSlot slot;

    public ArmorSlot(Container container, EquipmentSlot slot, int containerSlot, int x, int y) {
        super(container, containerSlot, x, y);
        this.slot = slot;
    }

    @Override
    public int getMaxStackSize() {
        return 1;
    }

    /**
     * No binding-curse pickup check here, unlike Minecraft's ArmorSlot.
     */
    @Override
    public boolean mayPlace(ItemStack stack) {
        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        return equippable != null && equippable.slot() == slot;
    }
}
