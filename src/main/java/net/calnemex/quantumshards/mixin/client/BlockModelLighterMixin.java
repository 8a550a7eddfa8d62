/*
 * Swaps ambient-occlusion lighting for flat lighting on selected quads of Nomai window blocks.
 * Before vanilla prepares occlusion for a quad, the quad's sprite name and the box around its four
 * vertices go to NomaiWindowLighting.usesFlatLighting. When that returns true, the quad is lit
 * with prepareQuadFlat and the occlusion path is cancelled.
 */
package net.calnemex.quantumshards.mixin.client;

import com.mojang.blaze3d.vertex.QuadInstance;

import net.calnemex.quantumshards.block.custom.NomaiWindowBlock;
import net.calnemex.quantumshards.client.model.NomaiWindowLighting;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.BlockModelLighter;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BlockModelLighter.class)
public abstract class BlockModelLighterMixin {
    @Inject(method = "prepareQuadAmbientOcclusion", at = @At("HEAD"), cancellable = true)
    private void quantumShards$lightWindowLatticeFromOpenings(
            BlockAndTintGetter level,
            BlockState state,
            BlockPos pos,
            BakedQuad quad,
            QuadInstance output,
            CallbackInfo callbackInfo
    ) {
        // Other blocks, and window quads the rule rejects, keep vanilla ambient occlusion.
        if (!(state.getBlock() instanceof NomaiWindowBlock) || !NomaiWindowLighting.usesFlatLighting(
                quad.materialInfo().sprite().contents().name(),
                minimum(quad, 0),
                minimum(quad, 1),
                minimum(quad, 2),
                maximum(quad, 0),
                maximum(quad, 1),
                maximum(quad, 2)
        )) {
            return;
        }

        // The double cast is needed because the mixin class is not declared as a
        // BlockModelLighter, although at runtime this object is one.
        BlockModelLighter lighter = (BlockModelLighter) (Object) this;
        lighter.prepareQuadFlat(level, state, pos, -1, quad, output);
        // Cancelling stops vanilla occlusion from running after the flat lighting is written.
        callbackInfo.cancel();
    }

    @Unique
    private static float minimum(BakedQuad quad, int axis) {
        float value = Float.POSITIVE_INFINITY;
        for (int vertex = 0; vertex < 4; vertex++) {
            value = Math.min(value, quad.position(vertex).get(axis));
        }
        return value;
    }

    @Unique
    private static float maximum(BakedQuad quad, int axis) {
        // The mirror of minimum: it starts at negative infinity, so the same x values 0, 0, 1, 1
        // give 1.
        float value = Float.NEGATIVE_INFINITY;
        for (int vertex = 0; vertex < 4; vertex++) {
            value = Math.max(value, quad.position(vertex).get(axis));
        }
        return value;
    }
}
