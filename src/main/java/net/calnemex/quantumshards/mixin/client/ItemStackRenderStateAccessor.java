/*
 * Generates getters for an item stack render state's private layer array and active layer count,
 * so code outside the class can read its layers.
 */
package net.calnemex.quantumshards.mixin.client;

import net.minecraft.client.renderer.item.ItemStackRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ItemStackRenderState.class)
public interface ItemStackRenderStateAccessor {
    @Accessor("activeLayerCount")
    int quantumShards$activeLayerCount();

    @Accessor("layers")
    ItemStackRenderState.LayerRenderState[] quantumShards$layers();
}
