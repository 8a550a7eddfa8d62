/*
 * Replaces each part of a wrapped torch block model with a copy whose quads are moved into floor
 * or wall placement. collectParts asks the delegate for its parts and swaps each for a
 * TransformedPart cached by identity, so each delegate part object is transformed once and then
 * reused. TransformedPart picks out flame-head quads by their sprite and remaps them into a small
 * head above the shaft tip; every other quad is treated as shaft. Floor torches then spin
 * everything about the block's vertical center line, while wall torches tilt and roll about a
 * pivot on the wall. Particle material and material flags pass through unchanged.
 */
package net.calnemex.quantumshards.client.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.properties.RotationSegment;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/**
 * Wraps a torch block model and rotates, tilts and repositions its shaft and
 * flame-head quads for floor and wall placement.
 */
public final class NomaiTorchModel implements BlockStateModel {
    /**
     * Angles are in radians: the wall torch leans 22.5 degrees from vertical toward its facing,
     * the shaft is rolled 45 degrees about that leaning axis and the wall head 90 degrees.
     */
    private static final float WALL_TILT = (float) Math.toRadians(22.5D);
    private static final float SHAFT_ROLL = (float) Math.toRadians(45.0D);
    private static final float HEAD_ROLL = (float) Math.toRadians(90.0D);
    /**
     * HEAD_SIZE scales the head's unit source box to 5/16 of a block, and HEAD_GAP raises the head
     * 1/1600 block above the 10/16 floor and 9.5/16 wall tip heights.
     */
    private static final float HEAD_SIZE = 5.0F / 16.0F;
    private static final float HEAD_GAP = 1.0F / 1600.0F;
    private static final float FLOOR_TIP = 10.0F / 16.0F + HEAD_GAP;
    private static final float WALL_BASE = 1.5F / 16.0F;
    private static final float WALL_TIP = 9.5F / 16.0F + HEAD_GAP;
    /**
     * Only quads whose sprite has exactly this name take the head transforms; all others take the
     * shaft transforms.
     */
    private static final Identifier HEAD_TEXTURE = Identifier.fromNamespaceAndPath("quantumshards", "block/nomai_torch_plane");

    private final BlockStateModel delegate;
    /**
     * Null selects floor placement; for wall torches floorYaw is passed as 0 and not read.
     */
    private final @Nullable Direction wallFacing;
    private final float floorYaw;
    /**
     * Keyed by object identity rather than equals, and synchronized so concurrent collectParts
     * calls share one cache; entries are never removed, so it keeps one transformed part per
     * distinct delegate part seen.
     */
    private final Map<BlockStateModelPart, BlockStateModelPart> transformedParts =
            Collections.synchronizedMap(new IdentityHashMap<>());

    private NomaiTorchModel(BlockStateModel delegate, @Nullable Direction wallFacing, float floorYaw) {
        this.delegate = delegate;
        this.wallFacing = wallFacing;
        this.floorYaw = floorYaw;
    }

    /**
     * The yaw is the negated segment angle minus 90 degrees, so rotation 0 turns the model -90
     * degrees about the vertical axis.
     */
    public static NomaiTorchModel floor(BlockStateModel delegate, int rotation) {
        return new NomaiTorchModel(delegate, null,
                (float) Math.toRadians(-RotationSegment.convertToDegrees(rotation) - 90.0F));
    }

    public static NomaiTorchModel wall(BlockStateModel delegate, Direction facing) {
        return new NomaiTorchModel(delegate, facing, 0.0F);
    }

    @Override
    public void collectParts(RandomSource random, List<BlockStateModelPart> parts) {
        // Delegate parts are gathered in a scratch list so only transformed parts reach the
        // caller's list.
        List<BlockStateModelPart> delegateParts = new ArrayList<>();
        delegate.collectParts(random, delegateParts);
        for (BlockStateModelPart part : delegateParts) {
            parts.add(transformedParts.computeIfAbsent(part,
                    current -> new TransformedPart(current, wallFacing, floorYaw)));
        }
    }

    @Override
    public Material.Baked particleMaterial() {
        return delegate.particleMaterial();
    }

    @Override
    public int materialFlags() {
        return delegate.materialFlags();
    }

    private static final class TransformedPart implements BlockStateModelPart {
        private final BlockStateModelPart delegate;
        private final List<BakedQuad> quads;

        private TransformedPart(BlockStateModelPart delegate, @Nullable Direction wallFacing, float floorYaw) {
            this.delegate = delegate;
            List<BakedQuad> transformed = new ArrayList<>();
            // Unculled quads and the quads of all six sides are merged into one immutable list,
            // because the transforms move faces off their original sides; getQuads hands them all
            // out as unculled.
            addTransformed(delegate.getQuads(null), transformed, wallFacing, floorYaw);
            for (Direction side : Direction.values()) {
                addTransformed(delegate.getQuads(side), transformed, wallFacing, floorYaw);
            }
            this.quads = List.copyOf(transformed);
        }

        private static void addTransformed(List<BakedQuad> source, List<BakedQuad> transformed,
                @Nullable Direction wallFacing, float floorYaw) {
            for (BakedQuad quad : source) {
                boolean headQuad = quad.materialInfo().sprite().contents().name().equals(HEAD_TEXTURE);
                Vector3f p0 = transform(quad.position0(), wallFacing, floorYaw, headQuad);
                Vector3f p1 = transform(quad.position1(), wallFacing, floorYaw, headQuad);
                Vector3f p2 = transform(quad.position2(), wallFacing, floorYaw, headQuad);
                Vector3f p3 = transform(quad.position3(), wallFacing, floorYaw, headQuad);
                // The quad's direction is recomputed from the moved vertices as the cross product
                // of edges p0 to p1 and p0 to p2, snapped to the nearest axis direction.
                Vector3f faceNormal = new Vector3f(p1).sub(p0).cross(new Vector3f(p2).sub(p0)).normalize();
                Direction cullFace = Direction.getApproximateNearest(faceNormal.x, faceNormal.y, faceNormal.z);
                BakedQuad.MaterialInfo material = quad.materialInfo();
                // Head quads that are shaded are rebuilt with shading off, keeping sprite, layer,
                // render type, tint and light emission; unshaded quads keep their material as is.
                if (headQuad && material.shade()) {
                    material = new BakedQuad.MaterialInfo(material.sprite(), material.layer(),
                            material.itemRenderType(), material.tintIndex(), false, material.lightEmission());
                }
                transformed.add(new BakedQuad(p0, p1, p2, p3, quad.packedUV0(), quad.packedUV1(), quad.packedUV2(),
                        quad.packedUV3(), cullFace, material));
            }
        }

        private static Vector3f transform(Vector3fc source, @Nullable Direction wallFacing, float floorYaw,
                boolean headQuad) {
            if (wallFacing == null) {
                Vector3f point = headQuad ? floorHead(source) : new Vector3f(source);
                // Every floor vertex, head or shaft, is rotated by floorYaw around the vertical
                // line x = z = 0.5, leaving y unchanged.
                return point.sub(0.5F, 0.0F, 0.5F).rotateY(floorYaw).add(0.5F, 0.0F, 0.5F);
            }
            return headQuad ? wallHead(source, wallFacing) : wallShaft(source, wallFacing);
        }

        private static Vector3f floorHead(Vector3fc source) {
            // Source z becomes x unchanged, source y is scaled into a 5/16-tall band starting at
            // FLOOR_TIP, and source x is scaled by 5/16 and mirrored about 0.5 into z; for example
            // (0, 0, 0.5) lands at (0.5, FLOOR_TIP, 0.65625).
            return new Vector3f(source.z(), FLOOR_TIP + source.y() * HEAD_SIZE,
                    0.5F - (source.x() - 0.5F) * HEAD_SIZE);
        }

        private static Vector3f wallHead(Vector3fc source, Direction facing) {
            Direction clockwise = facing.getClockWise();
            float sourceX = source.x() - 0.5F;
            float sourceZ = source.z() - 0.5F;
            // The source is first expressed in a frame where x runs along the facing direction and
            // z along its clockwise neighbour; fromNominal applies the inverse mapping at the end.
            float nominalX = 0.5F + sourceX * facing.getStepX() + sourceZ * facing.getStepZ();
            float nominalY = WALL_TIP + source.y() * HEAD_SIZE;
            float nominalZ = 0.5F + sourceX * clockwise.getStepX() + sourceZ * clockwise.getStepZ();
            // Only the facing-axis extent is scaled, and around 0 rather than 0.5, which places
            // the head against nominal x = 0, the side fromNominal maps onto the block face behind
            // the torch.
            Vector3f nominal = new Vector3f((nominalX - 0.5F) * HEAD_SIZE, nominalY, nominalZ);
            Vector3f pivot = new Vector3f(0.0F, WALL_BASE, 0.5F);
            // Rotating by -WALL_TILT about z tips the up axis to (sin, cos, 0) of the tilt, the
            // same leaning direction as torchAxis, around the pivot at height WALL_BASE.
            nominal.sub(pivot).rotateZ(-WALL_TILT).add(pivot);

            Vector3f torchAxis = new Vector3f((float) Math.sin(WALL_TILT), (float) Math.cos(WALL_TILT), 0.0F);
            nominal.sub(pivot).rotate(new Quaternionf().fromAxisAngleRad(torchAxis, HEAD_ROLL)).add(pivot);
            return fromNominal(nominal, facing, clockwise);
        }

        private static Vector3f wallShaft(Vector3fc source, Direction facing) {
            // The pivot lies on the block face opposite the facing direction at height WALL_BASE,
            // e.g. (0, WALL_BASE, 0.5) when facing east, and the shaft is rolled about an axis
            // leaning toward the facing.
            Vector3f pivot = new Vector3f(0.5F - facing.getStepX() * 0.5F, WALL_BASE, 0.5F - facing.getStepZ() * 0.5F);
            Vector3f torchAxis = new Vector3f(
                    facing.getStepX() * (float) Math.sin(WALL_TILT),
                    (float) Math.cos(WALL_TILT),
                    facing.getStepZ() * (float) Math.sin(WALL_TILT)).normalize();
            return new Vector3f(source).sub(pivot)
                    .rotate(new Quaternionf().fromAxisAngleRad(torchAxis, SHAFT_ROLL))
                    .add(pivot);
        }

        private static Vector3f fromNominal(Vector3f nominal, Direction facing, Direction clockwise) {
            // For horizontal facings the facing and clockwise steps are orthogonal unit vectors,
            // so this transposed mapping undoes the projection at the top of wallHead.
            float x = 0.5F + (nominal.x - 0.5F) * facing.getStepX() + (nominal.z - 0.5F) * clockwise.getStepX();
            float z = 0.5F + (nominal.x - 0.5F) * facing.getStepZ() + (nominal.z - 0.5F) * clockwise.getStepZ();
            return new Vector3f(x, nominal.y, z);
        }

        @Override
        public List<BakedQuad> getQuads(@Nullable Direction face) {
            // Quads are reported only for the null face, so none are culled against neighbouring
            // blocks.
            return face == null ? quads : List.of();
        }

        @Override
        public boolean useAmbientOcclusion() {
            return delegate.useAmbientOcclusion();
        }

        @Override
        public Material.Baked particleMaterial() {
            return delegate.particleMaterial();
        }

        @Override
        public int materialFlags() {
            return delegate.materialFlags();
        }
    }
}
