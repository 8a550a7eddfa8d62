// Stand-in for Minecraft's BlockModelWrapper (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.renderer.item;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.model.cuboid.ItemTransform;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

// An item model made of quads: one layer with those quads and the model's transform.
public record BlockModelWrapper(List<BakedQuad> quads, ItemTransform transform) implements ItemModel {
    @Override
    public void update(ItemStackRenderState output, ItemStack stack, ItemModelResolver resolver,
                       @Nullable ClientLevel level, @Nullable LivingEntity owner, int seed) {
        ItemStackRenderState.LayerRenderState layer = output.newLayer();
        layer.setItemTransform(transform);
        // Tints, foil and render type stay unset here, unlike Minecraft.
        layer.prepareQuadList().addAll(quads);
    }
}
