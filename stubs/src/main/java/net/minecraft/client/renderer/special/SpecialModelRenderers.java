// Stand-in for Minecraft's SpecialModelRenderers (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.renderer.special;

import com.mojang.serialization.MapCodec;

import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;

/**
 * The special renderer types item models can name, by id. The mapper is public here so the
 * loaders' registration hooks can fill it; the mod reaches it through its accessor.
 */
public final class SpecialModelRenderers {
    public static final ExtraCodecs.LateBoundIdMapper<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked>> ID_MAPPER =
            new ExtraCodecs.LateBoundIdMapper<>();

    private SpecialModelRenderers() {
    }
}
