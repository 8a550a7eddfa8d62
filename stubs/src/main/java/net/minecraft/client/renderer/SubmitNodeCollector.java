// Stand-in for Minecraft's SubmitNodeCollector (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;

import org.jspecify.annotations.Nullable;

// Receives what renderers submit for drawing this frame, with the pose at submission.
public interface SubmitNodeCollector {
    void submitModelPart(ModelPart part, PoseStack poseStack, RenderType renderType, int lightCoords,
                         int overlayCoords, @Nullable TextureAtlasSprite sprite);

    void submitItem(PoseStack poseStack, int lightCoords, int overlayCoords, int outlineColor, List<BakedQuad> quads);
}
