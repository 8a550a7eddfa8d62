// Stand-in for Minecraft's AbstractNautilus (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.entity.animal.nautilus;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A rideable nautilus with a small inventory (saddle and armor). */
public abstract class AbstractNautilus extends LivingEntity {
    public static final int INVENTORY_SIZE = 2;

    protected SimpleContainer inventory = new SimpleContainer(INVENTORY_SIZE);

    protected AbstractNautilus(Level level) {
        super(level);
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
