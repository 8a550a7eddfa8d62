/*
 * Exposes the mount inventory menu's private mount container and mount entity through mod-prefixed
 * accessor methods.
 */
package net.calnemex.quantumshards.mixin;

import net.minecraft.world.Container;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractMountInventoryMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(AbstractMountInventoryMenu.class)
public interface AbstractMountInventoryMenuAccessor {
	@Accessor("mountContainer")
	Container quantumShards$mountContainer();

	@Accessor("mount")
	LivingEntity quantumShards$mount();
}
