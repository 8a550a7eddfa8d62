/*
 * Lets the backend-neutral RenderPass begin and end occlusion queries by forwarding both calls to
 * its backend. The backend must itself implement OcclusionQueryPass, as the OpenGL and Vulkan
 * render pass mixins do; any other backend fails the cast with a ClassCastException.
 */
package net.calnemex.quantumshards.mixin.client;

import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderPassBackend;

import net.calnemex.quantumshards.client.gpu.OcclusionQueryPass;
import net.calnemex.quantumshards.client.gpu.OcclusionQueryPool;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(RenderPass.class)
public abstract class RenderPassMixin implements OcclusionQueryPass {
    @Shadow
    @Final
    private RenderPassBackend backend;

    @Override
    public void quantumShards$beginOcclusionQuery(OcclusionQueryPool pool, int index) {
        ((OcclusionQueryPass) backend).quantumShards$beginOcclusionQuery(pool, index);
    }

    @Override
    public void quantumShards$endOcclusionQuery(OcclusionQueryPool pool, int index) {
        ((OcclusionQueryPass) backend).quantumShards$endOcclusionQuery(pool, index);
    }
}
