/*
 * Generates getters for a layer render state's private quads, item transform, local transform and
 * special renderer, so code outside the class can read what the layer holds.
 */
package net.calnemex.quantumshards.mixin.client;

import java.util.List;

import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.resources.model.cuboid.ItemTransform;
import net.minecraft.client.resources.model.geometry.BakedQuad;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ItemStackRenderState.LayerRenderState.class)
public interface ItemStackLayerRenderStateAccessor {
    @Accessor("quads")
    List<BakedQuad> quantumShards$quads();

    @Accessor("itemTransform")
    ItemTransform quantumShards$itemTransform();

    @Accessor("localTransform")
    Matrix4f quantumShards$localTransform();

    /**
     * The renderer's type argument is widened to Object in this getter.
     */
    @Accessor("specialRenderer")
    SpecialModelRenderer<Object> quantumShards$specialRenderer();
}
