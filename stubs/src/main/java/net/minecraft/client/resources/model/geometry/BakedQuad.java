// Stand-in for Minecraft's BakedQuad (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.resources.model.geometry;

import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

import org.joml.Vector3fc;

/**
 * One quad of a baked model: four positions (block units), four packed texture coordinates, the
 * direction it faces and how it is drawn.
 */
public record BakedQuad(Vector3fc position0, Vector3fc position1, Vector3fc position2, Vector3fc position3,
                        long packedUV0, long packedUV1, long packedUV2, long packedUV3, Direction direction,
                        MaterialInfo materialInfo) {
    public Vector3fc position(int vertex) {
        return switch (vertex) {
            case 0 -> position0;
            case 1 -> position1;
            case 2 -> position2;
            case 3 -> position3;
            default -> throw new IndexOutOfBoundsException("A quad has 4 vertices, not " + (vertex + 1));
        };
    }

    // The sprite, chunk layer, item render type, tint index, whether directional shade applies, and light emitted.
    public record MaterialInfo(TextureAtlasSprite sprite, ChunkSectionLayer layer, RenderType itemRenderType,
                               int tintIndex, boolean shade, int lightEmission) {
    }
}
