/*
 * Exposes the nautilus entity's private inventory container under a mod-prefixed accessor name.
 */
package net.calnemex.quantumshards.mixin;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.animal.nautilus.AbstractNautilus;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(AbstractNautilus.class)
public interface AbstractNautilusAccessor {
	@Accessor("inventory")
	SimpleContainer quantumShards$inventory();
}
