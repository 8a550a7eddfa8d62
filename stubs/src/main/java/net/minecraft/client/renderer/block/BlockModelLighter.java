// Stand-in for Minecraft's BlockModelLighter (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.QuadInstance;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3fc;

/**
 * Lights the quads of a block being meshed. Light is packed as block light << 4 | sky light << 20;
 * brightness is the face's directional shade (when the quad is shaded), and with ambient occlusion
 * each vertex is also dimmed by the solid blocks around its corner.
 */
public class BlockModelLighter {
    private static final float OCCLUDED = 0.2F;

    // Every vertex gets the light in front of the quad (or of the block itself for an inner quad).
    // A negative lightEmission means the quad's own emission.
    public void prepareQuadFlat(BlockAndTintGetter level, BlockState state, BlockPos pos, int lightEmission,
                                BakedQuad quad, QuadInstance output) {
        int emission = lightEmission >= 0 ? lightEmission : quad.materialInfo().lightEmission();
        BlockPos lightPos = onFace(quad) ? pos.relative(quad.direction()) : pos;
        int packed = pack(blockLight(level, lightPos, emission), level.getBrightness(LightLayer.SKY, lightPos));
        float shade = shade(quad);
        for (int vertex = 0; vertex < 4; vertex++) {
            output.setLightCoords(vertex, packed);
            output.setBrightness(vertex, shade);
        }
    }

    // Each vertex gets the average light of the four blocks in front of its corner and is dimmed by the
    // solid ones beside and diagonal to it.
    public void prepareQuadAmbientOcclusion(BlockAndTintGetter level, BlockState state, BlockPos pos, BakedQuad quad,
                                            QuadInstance output) {
        Direction face = quad.direction();
        BlockPos front = pos.relative(face);
        int emission = quad.materialInfo().lightEmission();
        float shade = shade(quad);
        for (int vertex = 0; vertex < 4; vertex++) {
            Vector3fc position = quad.position(vertex);
            Direction[] sides = cornerSides(face, position);
            BlockPos first = front.relative(sides[0]);
            BlockPos second = front.relative(sides[1]);
            BlockPos corner = first.relative(sides[1]);
            BlockPos[] samples = {front, first, second, corner};
            int block = 0;
            int sky = 0;
            for (BlockPos sample : samples) {
                block += blockLight(level, sample, emission);
                sky += level.getBrightness(LightLayer.SKY, sample);
            }
            // The diagonal block is always counted here; Minecraft reuses a side block's values
            // for it when both side blocks are solid.
            float occlusion = (1.0F + open(level, first) + open(level, second) + open(level, corner)) / 4.0F;
            output.setLightCoords(vertex, pack(block / 4, sky / 4));
            output.setBrightness(vertex, occlusion * shade);
        }
    }

    private static float open(BlockAndTintGetter level, BlockPos pos) {
        return level.getBlockState(pos).isSolidRender() ? OCCLUDED : 1.0F;
    }

    private static int blockLight(BlockAndTintGetter level, BlockPos pos, int emission) {
        return Math.max(level.getBrightness(LightLayer.BLOCK, pos), emission);
    }

    private static int pack(int blockLight, int skyLight) {
        return blockLight << 4 | skyLight << 20;
    }

    private static float shade(BakedQuad quad) {
        if (!quad.materialInfo().shade()) {
            return 1.0F;
        }
        // These shades are fixed here; Minecraft uses 0.9 for up and down in a dimension with
        // constant ambient light, such as the Nether.
        return switch (quad.direction()) {
            case DOWN -> 0.5F;
            case UP -> 1.0F;
            case NORTH, SOUTH -> 0.8F;
            case WEST, EAST -> 0.6F;
        };
    }

    // Whether the quad lies in the plane of the block face it points out of.
    private static boolean onFace(BakedQuad quad) {
        Direction face = quad.direction();
        int axis = face.getAxis().ordinal();
        for (int vertex = 0; vertex < 4; vertex++) {
            float coordinate = quad.position(vertex).get(axis);
            boolean onPlane = face.getStepX() + face.getStepY() + face.getStepZ() > 0
                    ? coordinate >= 1.0F - 1.0E-4F
                    : coordinate <= 1.0E-4F;
            if (!onPlane) {
                return false;
            }
        }
        return true;
    }

    // The two in-face directions pointing from the face centre towards the vertex's corner.
    private static Direction[] cornerSides(Direction face, Vector3fc position) {
        Direction[] sides = new Direction[2];
        int found = 0;
        for (int axis = 0; axis < 3; axis++) {
            if (axis == face.getAxis().ordinal()) {
                continue;
            }
            float sign = position.get(axis) >= 0.5F ? 1.0F : -1.0F;
            sides[found++] = Direction.getApproximateNearest(axis == 0 ? sign : 0.0F, axis == 1 ? sign : 0.0F,
                    axis == 2 ? sign : 0.0F);
        }
        return sides;
    }
}
