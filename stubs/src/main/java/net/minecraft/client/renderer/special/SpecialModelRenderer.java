// Stand-in for Minecraft's SpecialModelRenderer (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.renderer.special;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;

import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

// Draws an item by code rather than from quads, from an argument taken off the stack.
public interface SpecialModelRenderer<T> {
    void submit(@Nullable T argument, PoseStack poseStack, SubmitNodeCollector collector, int lightCoords,
                int overlayCoords, boolean hasFoil, int outlineColor);

    // The points the renderer can draw, in its model space, for sizing the item.
    void getExtents(Consumer<Vector3fc> output);

    // The definition read from an item model; its type() names the codec it was read with.
    interface Unbaked {
        @Nullable SpecialModelRenderer<?> bake(BakingContext context);

        MapCodec<? extends Unbaked> type();
    }

    // What baking may use (entity models, materials); this host's renderers need nothing from it.
    record BakingContext() {
    }
}
