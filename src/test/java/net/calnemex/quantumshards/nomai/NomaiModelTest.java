/*
 * Checks that NomaiTextModel and NomaiTorchModel move and reshade the quads of a wrapped block
 * model according to the block state or rotation they are given. Each test builds quads by hand
 * with quad and wraps them in the Model record, a one-part baked model that files every quad under
 * the north side. It runs the wrapper, gathers every quad it yields through quads, and compares
 * chosen vertices with assertClose.
 */
package net.calnemex.quantumshards.nomai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.calnemex.quantumshards.QuantumShards;
import net.calnemex.quantumshards.block.ModBlocks;
import net.calnemex.quantumshards.block.custom.NomaiTextBlock;
import net.calnemex.quantumshards.client.model.NomaiTextModel;
import net.calnemex.quantumshards.client.model.NomaiTorchModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.junit.jupiter.api.Test;

/** The torch and text model wrappers turn the block model's quads as the block state says. */
class NomaiModelTest {
    /**
     * One sixteenth of a block, so 15 * PIXEL is a plane one pixel below the top face.
     */
    private static final float PIXEL = 1.0F / 16.0F;

    @Test
    void textPanelQuadsLieOnTheFaceTurnedByTheRotation() {
        // A floor panel whose text runs up toward the east.
        BakedQuad quad = quads(new NomaiTextModel(new Model(quad("block/nomai_text", 0, 0, 15 * PIXEL, 0, 1,
                15 * PIXEL, 1, 1, 15 * PIXEL, 1, 0, 15 * PIXEL)), ModBlocks.NOMAI_TEXT.createBlock().defaultBlockState()
                .setValue(NomaiTextBlock.FACE, Direction.UP).setValue(NomaiTextBlock.ROTATION, 1))).getFirst();
        // The input quad lies flat at z 15/16 and is filed under north; with FACE UP the wrapper
        // lays it one pixel above the floor and reports it as facing up.
        assertEquals(Direction.UP, quad.direction());
        // Input vertex 1 at (0, 1, 15/16) must end at (1, 1/16, 1) and vertex 3 at (1, 0, 15/16)
        // at (0, 1/16, 0), so the quad spans the whole floor with its corners turned as rotation 1
        // sets.
        assertClose(new Vector3f(1, PIXEL, 1), quad.position1());
        assertClose(new Vector3f(0, PIXEL, 0), quad.position3());
    }

    @Test
    void torchShaftAndHeadTurnWithTheRotationAndTheWall() {
        // Rotation 4 turns a floor torch half round; the head shrinks onto the shaft's tip, unshaded.
        BakedQuad shaft = quad("block/nomai_torch", 7 * PIXEL, 0, 7 * PIXEL, 7 * PIXEL, 1, 7 * PIXEL, 9 * PIXEL, 1,
                7 * PIXEL, 9 * PIXEL, 0, 7 * PIXEL);
        // The head is a full-block plane at z 0.5 on the nomai_torch_plane sprite, while the shaft
        // is a two-pixel strip at z 7/16 on the nomai_torch sprite.
        BakedQuad head = quad("block/nomai_torch_plane", 0, 0, 0.5F, 0, 1, 0.5F, 1, 1, 0.5F, 1, 0, 0.5F);
        // The assertions index the output in input order: the shaft comes first and the head
        // second.
        List<BakedQuad> floor = quads(NomaiTorchModel.floor(new Model(shaft, head), 4));
        // Half a turn about the block's vertical centre line maps x to 1 - x and z to 1 - z, so
        // shaft vertex 0 at (7/16, 0, 7/16) lands on (9/16, 0, 9/16).
        assertClose(new Vector3f(9 * PIXEL, 0, 9 * PIXEL), floor.get(0).position0());
        // The head's vertex 1 ends 1/1600 above height 15/16 and at z 5.5/16, pulled in from the
        // full-block plane toward the shaft's tip.
        assertClose(new Vector3f(0.5F, 15 * PIXEL + 1.0F / 1600, 5.5F * PIXEL), floor.get(1).position1());
        assertTrue(floor.get(0).materialInfo().shade());
        // The input quads are built with shade true, so a false here shows the wrapper cleared it
        // on the head only.
        assertFalse(floor.get(1).materialInfo().shade());
        // On a wall facing south the shaft rolls 45 degrees about its axis, leaning 22.5 degrees
        // south from the wall's base at (0.5, 1.5/16, 0): the base stays, a point beside it turns.
        BakedQuad base = quad("block/nomai_torch", 0.5F, 1.5F * PIXEL, 0, 0.5F + PIXEL, 1.5F * PIXEL, 0,
                0.5F, 1, 0, 0.5F, 0, 0);
        // Only the rotation is checked here, so a single quad is enough.
        BakedQuad wall = quads(NomaiTorchModel.wall(new Model(base), Direction.SOUTH)).getFirst();
        // Vertex 0 is the pivot at the wall base, so it must come out unchanged.
        assertClose(base.position0(), wall.position0());
        // The point one pixel east of the base turns to this spot, about 0.04 of a block out from
        // the wall plane at z 0.
        assertClose(new Vector3f(0.5441942F, 0.1106628F, -0.0408316F), wall.position1());
    }

    /** The quads drawn: all parts' quads, culled or not. */
    private static List<BakedQuad> quads(BlockStateModel model) {
        List<BlockStateModelPart> parts = new ArrayList<>();
        // A fixed seed makes part selection repeat from run to run.
        model.collectParts(RandomSource.create(0L), parts);
        List<BakedQuad> quads = new ArrayList<>();
        for (BlockStateModelPart part : parts) {
            // The null side gives the unculled quads, and the loop adds every side's culled quads,
            // so each quad is counted wherever the wrapper files it.
            quads.addAll(part.getQuads(null));
            for (Direction side : Direction.values()) {
                quads.addAll(part.getQuads(side));
            }
        }
        return quads;
    }

    private static BakedQuad quad(String sprite, float... xyz) {
        Vector3f[] points = new Vector3f[4];
        for (int vertex = 0; vertex < 4; vertex++) {
            // The floats come as x, y, z triples, so vertex v reads indices 3v to 3v + 2, and
            // twelve values are needed.
            points[vertex] = new Vector3f(xyz[vertex * 3], xyz[vertex * 3 + 1], xyz[vertex * 3 + 2]);
        }
        // The four ints are zero and the face is north; the material holds a 16 by 16 sprite with
        // shade true, which lets the torch test see the head's shade cleared.
        return new BakedQuad(points[0], points[1], points[2], points[3], 0, 0, 0, 0, Direction.NORTH,
                new BakedQuad.MaterialInfo(new TextureAtlasSprite(QuantumShards.id("blocks"),
                        new SpriteContents(QuantumShards.id(sprite), 16, 16), 0, 0), null, null, -1, true, 0));
    }

    private static void assertClose(Vector3fc expected, Vector3fc actual) {
        // The vectors must lie within 1e-5 of each other; the message is built only when the check
        // fails.
        assertTrue(expected.distance(actual) < 1.0E-5F, () -> "expected " + expected + " but was " + actual);
    }

    /** A baked block model of one part whose quads are culled against the north side. */
    private record Model(BakedQuad... quads) implements BlockStateModel, BlockStateModelPart {
        @Override
        public void collectParts(RandomSource random, List<BlockStateModelPart> parts) {
            // The record adds only itself, so each model it builds has exactly one part.
            parts.add(this);
        }

        @Override
        public List<BakedQuad> getQuads(Direction direction) {
            // Quads come back only for the north side, and an empty list for null or any other
            // side.
            return direction == Direction.NORTH ? List.of(quads) : List.of();
        }

        @Override
        public boolean useAmbientOcclusion() {
            return true;
        }

        @Override
        public Material.Baked particleMaterial() {
            return null;
        }

        @Override
        public int materialFlags() {
            return 0;
        }
    }
}
