// Stand-in for Minecraft's ItemModel (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.renderer.item;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

// A baked item model: fills the render state's layers for a stack.
@FunctionalInterface
public interface ItemModel {
    void update(ItemStackRenderState output, ItemStack stack, ItemModelResolver resolver, @Nullable ClientLevel level,
                @Nullable LivingEntity owner, int seed);
}
