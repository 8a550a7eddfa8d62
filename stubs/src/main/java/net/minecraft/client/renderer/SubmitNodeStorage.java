// Stand-in for Minecraft's SubmitNodeStorage (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

// Keeps the frame's submissions in order (with a copy of each pose) until the frame is drawn and cleared.
public class SubmitNodeStorage implements SubmitNodeCollector {
    private final List<Submission> submissions = new ArrayList<>();

    @Override
    public void submitModelPart(ModelPart part, PoseStack poseStack, RenderType renderType, int lightCoords,
                                int overlayCoords, @Nullable TextureAtlasSprite sprite) {
        submissions.add(new ModelPartSubmission(part, new Matrix4f(poseStack.last().pose()), renderType, lightCoords,
                overlayCoords, sprite));
    }

    @Override
    public void submitItem(PoseStack poseStack, int lightCoords, int overlayCoords, int outlineColor,
                           List<BakedQuad> quads) {
        submissions.add(new ItemSubmission(new Matrix4f(poseStack.last().pose()), lightCoords, overlayCoords,
                outlineColor, List.copyOf(quads)));
    }

    public List<Submission> getSubmissions() {
        return List.copyOf(submissions);
    }

    public void clear() {
        submissions.clear();
    }

    public sealed interface Submission permits ModelPartSubmission, ItemSubmission {
    }

    public record ModelPartSubmission(ModelPart part, Matrix4f pose, RenderType renderType, int lightCoords,
                                      int overlayCoords, @Nullable TextureAtlasSprite sprite) implements Submission {
    }

    public record ItemSubmission(Matrix4f pose, int lightCoords, int overlayCoords, int outlineColor,
                                 List<BakedQuad> quads) implements Submission {
    }
}
