// Stand-in for Minecraft's NoDataSpecialModelRenderer (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.renderer.special;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;

import org.jspecify.annotations.Nullable;

// A special renderer that draws the same thing for every stack.
public interface NoDataSpecialModelRenderer extends SpecialModelRenderer<Void> {
    void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords,
                boolean hasFoil, int outlineColor);

    @Override
    default void submit(@Nullable Void argument, PoseStack poseStack, SubmitNodeCollector collector, int lightCoords,
                        int overlayCoords, boolean hasFoil, int outlineColor) {
        submit(poseStack, collector, lightCoords, overlayCoords, hasFoil, outlineColor);
    }

    interface Unbaked extends SpecialModelRenderer.Unbaked {
        @Override
        NoDataSpecialModelRenderer bake(SpecialModelRenderer.BakingContext context);
    }
}
