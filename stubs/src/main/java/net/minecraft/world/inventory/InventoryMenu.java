// Stand-in for Minecraft's InventoryMenu (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The player's own inventory screen (container id 0): slot 0 crafting result, 1-4 crafting grid,
 * 5-8 armor (head to feet), 9-35 main inventory, 36-44 hotbar, 45 offhand.
 */
public class InventoryMenu extends AbstractContainerMenu {
    public static final int CONTAINER_ID = 0;
    public static final int RESULT_SLOT = 0;
    public static final int CRAFT_SLOT_START = 1;
    public static final int CRAFT_SLOT_END = 5;
    public static final int ARMOR_SLOT_START = 5;
    public static final int ARMOR_SLOT_END = 9;
    public static final int INV_SLOT_START = 9;
    public static final int INV_SLOT_END = 36;
    public static final int USE_ROW_SLOT_START = 36;
    public static final int USE_ROW_SLOT_END = 45;
    public static final int SHIELD_SLOT = 45;
    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    public final boolean active;
    private final SimpleContainer craftSlots = new SimpleContainer(4);
    private final SimpleContainer resultSlots = new SimpleContainer(1);
    private final Player owner;

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(CONTAINER_ID);
        this.active = active;
        this.owner = owner;
        // The result slot only refuses placement, whereas Minecraft's result slot is filled from
        // the 2x2 grid and uses up the ingredients when taken; nothing here does either.
        addSlot(new Slot(resultSlots, 0, 154, 28) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });
        for (int row = 0; row < 2; row++) {
            for (int column = 0; column < 2; column++) {
                addSlot(new Slot(craftSlots, column + row * 2, 98 + column * 18, 18 + row * 18));
            }
        }
        for (int index = 0; index < ARMOR_SLOTS.length; index++) {
            // Inventory slots 36-39 hold feet, legs, chest, head.
            addSlot(new ArmorSlot(inventory, ARMOR_SLOTS[index], 39 - index, 8, 8 + index * 18));
        }
        addStandardInventorySlots(inventory, 8, 84);
        addSlot(new Slot(inventory, Inventory.SLOT_OFFHAND, 77, 62));
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return quickMoveStack(player, index, stack -> {
            if (index == RESULT_SLOT) {
                return moveItemStackTo(stack, INV_SLOT_START, SHIELD_SLOT, true);
            }
            if (index < ARMOR_SLOT_END) {
                return moveItemStackTo(stack, INV_SLOT_START, SHIELD_SLOT, false);
            }
            // Unlike Minecraft, which after trying the armor slots also sends an item equippable
            // in the offhand, such as a shield, to an empty slot 45, this stub only tries the four
            // armor slots.
            for (int armor = ARMOR_SLOT_START; armor < ARMOR_SLOT_END; armor++) {
                Slot armorSlot = slots.get(armor);
                if (!armorSlot.hasItem() && armorSlot.mayPlace(stack)) {
                    return moveItemStackTo(stack, armor, armor + 1, false);
                }
            }
            if (index < INV_SLOT_END) {
                return moveItemStackTo(stack, USE_ROW_SLOT_START, USE_ROW_SLOT_END, false);
            }
            if (index < USE_ROW_SLOT_END) {
                return moveItemStackTo(stack, INV_SLOT_START, INV_SLOT_END, false);
            }
            return moveItemStackTo(stack, INV_SLOT_START, SHIELD_SLOT, false);
        });
    }

    /** Closing the inventory gives the crafting grid's items back. */
    @Override
    public void removed(Player player) {
        super.removed(player);
        for (int slot = 0; slot < craftSlots.getContainerSize(); slot++) {
            ItemStack stack = craftSlots.removeItem(slot, Integer.MAX_VALUE);
            if (!stack.isEmpty()) {
                owner.getInventory().placeItemBackInInventory(stack);
            }
        }
    }
}
