/*
 * Exposes the two containers that a compound container joins, so each half can be reached on its
 * own.
 */
package net.calnemex.quantumshards.mixin;

import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(CompoundContainer.class)
public interface CompoundContainerAccessor {
	@Accessor("container1")
	Container quantumShards$container1();

	@Accessor("container2")
	Container quantumShards$container2();
}
