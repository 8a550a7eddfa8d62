// Stand-in for Minecraft's AbstractHorse (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.entity.animal.equine;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A horse-like mount with an inventory: slot 0 and, with a chest, 3 rows of chest columns. */
public abstract class AbstractHorse extends LivingEntity {
    protected SimpleContainer inventory;

    protected AbstractHorse(Level level) {
        super(level);
        createInventory();
    }

    protected void createInventory() {
        SimpleContainer previous = inventory;
        inventory = new SimpleContainer(getInventorySize());
        if (previous != null) {
            for (int slot = 0; slot < Math.min(previous.getContainerSize(), inventory.getContainerSize()); slot++) {
                inventory.setItem(slot, previous.getItem(slot));
            }
        }
    }

    public final int getInventorySize() {
        return 1 + getInventoryColumns() * 3;
    }

    public int getInventoryColumns() {
        return 0;
    }

    @Override
    public float getBbWidth() {
        return 1.3964844F;
    }

    @Override
    public float getBbHeight() {
        return 1.6F;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        ValueOutput items = output.child("Items");
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            if (!inventory.getItem(slot).isEmpty()) {
                items.store(Integer.toString(slot), ItemStack.CODEC, inventory.getItem(slot));
            }
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        input.child("Items").ifPresent(items -> {
            for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
                int index = slot;
                items.read(Integer.toString(slot), ItemStack.CODEC).ifPresent(stack -> inventory.setItem(index, stack));
            }
        });
    }
}
