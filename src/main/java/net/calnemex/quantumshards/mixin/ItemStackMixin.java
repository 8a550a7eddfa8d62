package net.calnemex.quantumshards.mixin;

import net.calnemex.quantumshards.logic.QuantumShardCreativeConsumption;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(ItemStack.class)
public abstract class ItemStackMixin {
	/**
	 * Where consume asks whether the owner has infinite materials, a grouped shard answers no, so
	 * placing it in creative still uses it up.
	 */
	@Redirect(method = "consume", at = @At(value = "INVOKE",
		target = "Lnet/minecraft/world/entity/LivingEntity;hasInfiniteMaterials()Z"))
	private boolean quantumShards$consumeGroupedShards(LivingEntity owner) {
		// The vanilla answer is still computed and passed on, so preservesStack decides from it
		// together with this stack and its owner.
		return QuantumShardCreativeConsumption.preservesStack(
			owner.hasInfiniteMaterials(), (ItemStack) (Object) this, owner);
	}
}
