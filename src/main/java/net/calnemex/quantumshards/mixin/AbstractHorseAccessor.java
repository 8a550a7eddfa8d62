/*
 * Exposes the horse's private inventory container under a mod-prefixed method name.
 */
package net.calnemex.quantumshards.mixin;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.animal.equine.AbstractHorse;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(AbstractHorse.class)
public interface AbstractHorseAccessor {
	@Accessor("inventory")
	SimpleContainer quantumShards$inventory();
}
