// Stand-in for Minecraft's RenderTypes (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.renderer.rendertype;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private static final Map<Identifier, RenderType> ENTITY_CUTOUT = new ConcurrentHashMap<>();

    private RenderTypes() {
    }

    // Entity geometry with alpha-tested (cut out) texels; one render type per texture.
    public static RenderType entityCutout(Identifier texture) {
        return ENTITY_CUTOUT.computeIfAbsent(texture, key -> new RenderType("entity_cutout", Optional.of(key)));
    }
}
