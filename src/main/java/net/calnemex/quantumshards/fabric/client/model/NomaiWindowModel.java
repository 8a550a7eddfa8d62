/*
 * Splits each part of a wrapped block model by lighting, so that flat-lit quads render without
 * ambient occlusion while the others keep the part's setting. collectParts asks the delegate for
 * its parts, then fetches or builds the split pair for each one and appends both in the delegate's
 * order. split sorts the quads of every cull side, and of the unculled list, through
 * usesFlatLighting, which measures each quad's bounding box and passes it with the sprite name to
 * NomaiWindowLighting. SplitPart then serves those prebuilt lists by direction.
 */
package net.calnemex.quantumshards.fabric.client.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.calnemex.quantumshards.client.model.NomaiWindowLighting;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;

import org.jspecify.annotations.Nullable;

/**
 * Wraps the Nomai window's model for Fabric's block renderer, which lights a model part as a
 * whole: each part is split in two, the quads NomaiWindowLighting lights flat going into a part
 * without ambient occlusion and the rest keeping the original part's setting.
 */
public final class NomaiWindowModel implements BlockStateModel {
    /**
     * values() returns a new array on each call, so it is read once here; its length of 6 also
     * serves as the index of the unculled quads.
     */
    private static final Direction[] SIDES = Direction.values();

    private final BlockStateModel delegate;
    /**
     * Identity-keyed per delegate part and synchronized, as in NomaiTextModel, because
     * collectParts can run from several meshing threads.
     */
    private final Map<BlockStateModelPart, List<BlockStateModelPart>> splitParts = Collections.synchronizedMap(new IdentityHashMap<>());

    public NomaiWindowModel(BlockStateModel delegate) {
        this.delegate = delegate;
    }

    @Override
    public void collectParts(RandomSource random, List<BlockStateModelPart> parts) {
        // Collected into a separate list so that each delegate part can be replaced by its split
        // pair before anything reaches the caller's list.
        List<BlockStateModelPart> originals = new ArrayList<>();
        this.delegate.collectParts(random, originals);
        for (BlockStateModelPart original : originals) {
            // computeIfAbsent on a synchronized map runs split while holding the map's lock, so
            // two threads never build the same part at once; each original part contributes two
            // parts, lit then flat.
            parts.addAll(this.splitParts.computeIfAbsent(original, NomaiWindowModel::split));
        }
    }

    @Override
    public Material.Baked particleMaterial() {
        // Particles and material flags pass through unchanged from the wrapped model.
        return this.delegate.particleMaterial();
    }

    @Override
    public int materialFlags() {
        return this.delegate.materialFlags();
    }

    /**
     * Quads keep their cull face: index 0 to 5 are the sides by ordinal, index 6 the unculled
     * quads.
     */
    private static List<BlockStateModelPart> split(BlockStateModelPart original) {
        List<List<BakedQuad>> lit = new ArrayList<>();
        List<List<BakedQuad>> flat = new ArrayList<>();
        // Runs seven times: sides 0 to 5 read the culled quads of SIDES[side], and side 6 reads
        // getQuads(null).
        for (int side = 0; side <= SIDES.length; side++) {
            List<BakedQuad> litQuads = new ArrayList<>();
            List<BakedQuad> flatQuads = new ArrayList<>();
            for (BakedQuad quad : original.getQuads(side == SIDES.length ? null : SIDES[side])) {
                (usesFlatLighting(quad) ? flatQuads : litQuads).add(quad);
            }
            // List.copyOf gives unmodifiable lists, which matters because one cached SplitPart is
            // handed to every caller.
            lit.add(List.copyOf(litQuads));
            flat.add(List.copyOf(flatQuads));
        }
        // Either part may hold only empty lists; if every quad is flat-lit, the lit part is seven
        // empty lists.
        return List.of(new SplitPart(original, lit, original.useAmbientOcclusion()), new SplitPart(original, flat, false));
    }

    private static boolean usesFlatLighting(BakedQuad quad) {
        // Starting at the infinities lets the first vertex set both bounds on each axis.
        float[] minimum = {Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY};
        float[] maximum = {Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY};
        // The box spans the x, y and z positions of the quad's four vertices.
        for (int vertex = 0; vertex < 4; vertex++) {
            for (int axis = 0; axis < 3; axis++) {
                minimum[axis] = Math.min(minimum[axis], quad.position(vertex).get(axis));
                maximum[axis] = Math.max(maximum[axis], quad.position(vertex).get(axis));
            }
        }
        return NomaiWindowLighting.usesFlatLighting(quad.materialInfo().sprite().contents().name(),
                minimum[0], minimum[1], minimum[2], maximum[0], maximum[1], maximum[2]);
    }

    private record SplitPart(
            BlockStateModelPart delegate,
            List<List<BakedQuad>> quads,
            boolean ambientOcclusion) implements BlockStateModelPart {
        @Override
        public List<BakedQuad> getQuads(@Nullable Direction direction) {
            // null maps to index 6, the unculled list, and any other direction maps to its
            // ordinal, matching the order in which split filled the lists.
            return this.quads.get(direction == null ? SIDES.length : direction.ordinal());
        }

        @Override
        public boolean useAmbientOcclusion() {
            return this.ambientOcclusion;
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
