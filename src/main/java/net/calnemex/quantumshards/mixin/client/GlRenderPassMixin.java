/*
 * Implements the occlusion-query hooks for the OpenGL render pass by forwarding them to the pool,
 * which must be an OpenGlOcclusionQueryPool or the cast throws.
 */
package net.calnemex.quantumshards.mixin.client;

import net.calnemex.quantumshards.client.gpu.OcclusionQueryPass;
import net.calnemex.quantumshards.client.gpu.OcclusionQueryPool;
import net.calnemex.quantumshards.client.gpu.OpenGlOcclusionQueryPool;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(targets = "com.mojang.blaze3d.opengl.GlRenderPass")
public abstract class GlRenderPassMixin implements OcclusionQueryPass {
    @Override
    public void quantumShards$beginOcclusionQuery(OcclusionQueryPool pool, int index) {
        ((OpenGlOcclusionQueryPool) pool).begin(index);
    }

    /**
     * The index is ignored here, and the pool's end takes no argument.
     */
    @Override
    public void quantumShards$endOcclusionQuery(OcclusionQueryPool pool, int index) {
        ((OpenGlOcclusionQueryPool) pool).end();
    }
}
