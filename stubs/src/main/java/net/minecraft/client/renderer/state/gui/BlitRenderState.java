// Stand-in for Minecraft's BlitRenderState (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.renderer.state.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;

import org.joml.Matrix3x2f;
import org.joml.Vector2f;
import org.jspecify.annotations.Nullable;

// A textured rectangle from (x0, y0) to (x1, y1), mapped to u0..u1, v0..v1, tinted by an ARGB colour.
public record BlitRenderState(RenderPipeline pipeline, TextureSetup textureSetup, Matrix3x2f pose, int x0, int y0,
                              int x1, int y1, float u0, float u1, float v0, float v1, int color,
                              @Nullable ScreenRectangle scissorArea, @Nullable ScreenRectangle bounds)
        implements GuiElementRenderState {
    @Override
    public void buildVertices(VertexConsumer output) {
        vertex(output, x0, y0, u0, v0);
        vertex(output, x0, y1, u0, v1);
        vertex(output, x1, y1, u1, v1);
        vertex(output, x1, y0, u1, v0);
    }

    private void vertex(VertexConsumer output, int x, int y, float u, float v) {
        Vector2f position = pose.transformPosition(new Vector2f(x, y));
        output.addVertex(position.x, position.y, 0.0F).setUv(u, v).setColor(color);
    }
}
