package net.calnemex.quantumshards.mixin.client;

import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * The creative screen shows the inventory through wrapper slots; this exposes the slot a wrapper
 * stands for.
 */
@Mixin(targets = "net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen$SlotWrapper")
public interface CreativeSlotWrapperAccessor {
    /**
     * This reads the wrapper's field "target", the real inventory slot behind the creative slot.
     */
    @Accessor("target")
    Slot quantumShards$target();
}
