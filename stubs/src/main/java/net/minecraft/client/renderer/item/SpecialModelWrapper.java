// Stand-in for Minecraft's SpecialModelWrapper (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.renderer.item;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.resources.model.cuboid.ItemTransform;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

// An item model drawn by a special renderer: one layer with the renderer and the stack's argument.
public record SpecialModelWrapper<T>(SpecialModelRenderer<T> renderer, ItemTransform transform) implements ItemModel {
    @Override
    public void update(ItemStackRenderState output, ItemStack stack, ItemModelResolver resolver,
                       @Nullable ClientLevel level, @Nullable LivingEntity owner, int seed) {
        ItemStackRenderState.LayerRenderState layer = output.newLayer();
        layer.setItemTransform(transform);
        layer.setupSpecialModel(renderer, renderer.extractArgument(stack));
    }
}
