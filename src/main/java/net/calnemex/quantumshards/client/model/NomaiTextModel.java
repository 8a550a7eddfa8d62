/*
 * Wraps a block state model and re-orients its geometry to the block state. Each quad corner is
 * remapped so local X follows the opposite of the block's right direction, local Y follows up, and
 * local Z points against the face. Transformed parts are built on first request and cached per
 * original part by identity. All of their quads are served from the unculled list, while particle
 * and material data pass through from the delegate unchanged.
 */
package net.calnemex.quantumshards.client.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.calnemex.quantumshards.block.custom.NomaiTextBlock;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

public final class NomaiTextModel implements BlockStateModel {
    private final BlockStateModel delegate;
    private final Direction face;
    private final Direction up;
    private final Direction localX;
    /**
     * Cache from each delegate part to its transformed copy. It is keyed by identity, so equal but
     * distinct parts get separate entries, and the synchronized wrapper guards concurrent
     * collectParts calls.
     */
    private final Map<BlockStateModelPart, BlockStateModelPart> transformedParts = Collections.synchronizedMap(new IdentityHashMap<>());

    public NomaiTextModel(BlockStateModel delegate, BlockState state) {
        this.delegate = delegate;
        this.face = state.getValue(NomaiTextBlock.FACE);
        this.up = NomaiTextBlock.upDirection(state);
        this.localX = NomaiTextBlock.rightDirection(state).getOpposite();
    }

    @Override
    public void collectParts(RandomSource random, List<BlockStateModelPart> parts) {
        // The delegate fills a scratch list so each part can be swapped for its transformed copy
        // before reaching the caller's list.
        List<BlockStateModelPart> originals = new ArrayList<>();
        this.delegate.collectParts(random, originals);
        for (BlockStateModelPart original : originals) {
            // computeIfAbsent transforms each original part once; on this synchronized map it
            // holds the map's lock while the part is built.
            parts.add(this.transformedParts.computeIfAbsent(original, this::transform));
        }
    }

    @Override
    public Material.Baked particleMaterial() {
        return this.delegate.particleMaterial();
    }

    @Override
    public int materialFlags() {
        return this.delegate.materialFlags();
    }

    private BlockStateModelPart transform(BlockStateModelPart original) {
        List<BakedQuad> quads = new ArrayList<>();
        // The unculled quads and all six face lists are merged into one list, because after
        // rotation a quad's original cull face no longer says where it sits.
        addTransformed(original.getQuads(null), quads);
        for (Direction direction : Direction.values()) {
            addTransformed(original.getQuads(direction), quads);
        }
        return new TransformedPart(original, List.copyOf(quads));
    }

    private void addTransformed(List<BakedQuad> source, List<BakedQuad> destination) {
        for (BakedQuad quad : source) {
            Vector3f position0 = transform(quad.position0());
            Vector3f position1 = transform(quad.position1());
            Vector3f position2 = transform(quad.position2());
            Vector3f position3 = transform(quad.position3());
            // The normal is recomputed from the rotated corners as (p1 - p0) x (p2 - p0), and its
            // nearest Direction becomes the quad's direction. UVs and material info are copied
            // unchanged.
            Vector3f normal = new Vector3f(position1).sub(position0)
                    .cross(new Vector3f(position2).sub(position0))
                    .normalize();
            destination.add(new BakedQuad(
                    position0,
                    position1,
                    position2,
                    position3,
                    quad.packedUV0(),
                    quad.packedUV1(),
                    quad.packedUV2(),
                    quad.packedUV3(),
                    Direction.getApproximateNearest(normal.x, normal.y, normal.z),
                    quad.materialInfo()));
        }
    }

    private Vector3f transform(Vector3fc position) {
        // Corners are rotated about the block centre: shift to the range -0.5 to 0.5, combine the
        // three basis steps, then shift back. If localX is east, up is up and face is north, each
        // term reduces to its own axis and the corner is unchanged. With face south instead, z
        // becomes 0.5 minus the shifted z, so a corner at z 1.0 moves to 0.0.
        float x = position.x() - 0.5F;
        float y = position.y() - 0.5F;
        float z = position.z() - 0.5F;
        return new Vector3f(
                0.5F + this.localX.getStepX() * x + this.up.getStepX() * y - this.face.getStepX() * z,
                0.5F + this.localX.getStepY() * x + this.up.getStepY() * y - this.face.getStepY() * z,
                0.5F + this.localX.getStepZ() * x + this.up.getStepZ() * y - this.face.getStepZ() * z);
    }

    private record TransformedPart(
            BlockStateModelPart delegate,
            List<BakedQuad> quads) implements BlockStateModelPart {
        @Override
        public List<BakedQuad> getQuads(@Nullable Direction direction) {
            // Every transformed quad lives in the null-direction list, and any face-specific
            // request gets an empty list.
            return direction == null ? this.quads : List.of();
        }

        @Override
        public boolean useAmbientOcclusion() {
            return this.delegate.useAmbientOcclusion();
        }

        @Override
        public Material.Baked particleMaterial() {
            return this.delegate.particleMaterial();
        }

        @Override
        public int materialFlags() {
            return this.delegate.materialFlags();
        }
    }
}
