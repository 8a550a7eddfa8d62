package net.calnemex.quantumshards.nomai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import host.Host;
import net.calnemex.quantumshards.QuantumShards;
import net.calnemex.quantumshards.block.custom.NomaiSpiralBlock;
import net.calnemex.quantumshards.block.custom.NomaiSpiralBlock.Corner;
import net.calnemex.quantumshards.block.custom.NomaiTorchBlock;
import net.calnemex.quantumshards.block.custom.NomaiTrimBlock;
import net.calnemex.quantumshards.block.custom.NomaiTrimBlock.Edge;
import net.calnemex.quantumshards.block.custom.NomaiWallTorchBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Trim, spiral and torches take their state from where the player clicks and faces. */
class NomaiBlockPlacementJobTest {
    /**
     * A wall block at (2, 0, 2). Its faces lie at z 2.0 (north), x 3.0 (east), z 3.0 (south) and y
     * 1.0 (top).
     */
    private static final BlockPos WALL = new BlockPos(2, 0, 2);

    @Test
    void trimSpiralAndTorchesTakeTheirStateFromTheClickAndTheFacing() {
        Host host = start();
        // On the wall's north face the panel faces north; x = 2.1 lies on its right (west) edge.
        BlockState trim = place(host, "nomai_trim", new Vec3(2.1, 0.5, 2.0), Direction.NORTH);
        assertEquals(Direction.NORTH, trim.getValue(NomaiTrimBlock.FACING));
        assertEquals(Edge.RIGHT, trim.getValue(NomaiTrimBlock.EDGE));
        // On the east face, high and toward the south (z = 2.8) is the top left quarter.
        BlockState spiral = place(host, "nomai_spiral", new Vec3(3.0, 0.9, 2.8), Direction.EAST);
        assertEquals(Direction.EAST, spiral.getValue(NomaiSpiralBlock.FACING));
        assertEquals(Corner.TOP_LEFT, spiral.getValue(NomaiSpiralBlock.CORNER));
        // Yaw 90 faces west, which the floor torch stores as rotation 4.
        host.player.teleportTo(host.server.overworld(), 2.5, 2, 6.5, Set.of(), 90.0F, 0.0F, false);
        // Clicked on the top face, the torch item places the floor torch.
        BlockState torch = place(host, "nomai_torch", new Vec3(2.5, 1.0, 2.5), Direction.UP);
        assertInstanceOf(NomaiTorchBlock.class, torch.getBlock());
        assertEquals(4, torch.getValue(NomaiTorchBlock.ROTATION));
        // West (4) turned clockwise is north (8), which a north-south mirror makes south (0).
        assertEquals(0, torch.rotate(Rotation.CLOCKWISE_90).mirror(Mirror.LEFT_RIGHT).getValue(NomaiTorchBlock.ROTATION));
        // The same item clicked on the south face places the wall torch, facing away from the
        // wall.
        BlockState wallTorch = place(host, "nomai_torch", new Vec3(2.5, 0.5, 3.0), Direction.SOUTH);
        assertInstanceOf(NomaiWallTorchBlock.class, wallTorch.getBlock());
        assertEquals(Direction.SOUTH, wallTorch.getValue(NomaiWallTorchBlock.FACING));
        host.stop();
    }

    @Test
    void wallDecorationsNeedAWallAndTurnAndMirrorWithTheirSides() {
        Host host = start();
        BlockState trim = place(host, "nomai_trim", new Vec3(2.1, 0.5, 2.0), Direction.NORTH);
        // A north-facing trim turned clockwise faces east.
        assertEquals(Direction.EAST, trim.rotate(Rotation.CLOCKWISE_90).getValue(NomaiTrimBlock.FACING));
        // Mirroring north to south also swaps its right edge for the left.
        BlockState mirrored = trim.mirror(Mirror.LEFT_RIGHT);
        assertEquals(Direction.SOUTH, mirrored.getValue(NomaiTrimBlock.FACING));
        assertEquals(Edge.LEFT, mirrored.getValue(NomaiTrimBlock.EDGE));
        BlockState spiral = place(host, "nomai_spiral", new Vec3(3.0, 0.9, 2.8), Direction.EAST);
        // A front-back mirror of the east-facing spiral swaps left and right, so TOP_LEFT becomes
        // TOP_RIGHT.
        assertEquals(Corner.TOP_RIGHT, spiral.mirror(Mirror.FRONT_BACK).getValue(NomaiSpiralBlock.CORNER));
        // A floor is no wall: nothing is placed on top of the wall block.
        assertTrue(place(host, "nomai_trim", new Vec3(2.5, 1.0, 2.5), Direction.UP).isAir());
        host.stop();
    }

    @Test
    void decorationOnAHalfSolidFaceTakesAnAlternativeAndGoesWithItsSupport() {
        Host host = start();
        // A north-facing stair's south face is solid in its lower half only.
        host.server.overworld().setBlock(WALL, Blocks.BIRCH_STAIRS.defaultBlockState(), Block.UPDATE_ALL);
        // Clicked high, the trim finds no support for UP, RIGHT or LEFT, and takes DOWN.
        BlockState trim = place(host, "nomai_trim", new Vec3(2.5, 0.9, 3.0), Direction.SOUTH);
        // With the upper half empty, DOWN is the one edge that has support.
        assertEquals(Edge.DOWN, trim.getValue(NomaiTrimBlock.EDGE));
        // Breaking the stair also takes away the trim that hung on it.
        host.player.gameMode.destroyBlock(WALL);
        assertTrue(host.server.overworld().getBlockState(WALL.relative(Direction.SOUTH)).isAir());
        host.stop();
    }

    /**
     * Each test gets a new host with a stone wall at WALL; the stair test replaces it.
     */
    private static Host start() {
        Host host = Host.startFabric();
        host.server.overworld().setBlock(WALL, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        return host;
    }

    /** The player clicks the wall block's face at the location with the item; returns the block placed there. */
    private static BlockState place(Host host, String item, Vec3 click, Direction face) {
        host.player.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(BuiltInRegistries.ITEM.getValue(QuantumShards.id(item))));
        host.player.gameMode.useItemOn(host.player, host.server.overworld(), host.player.getMainHandItem(),
                InteractionHand.MAIN_HAND, new BlockHitResult(click, face, WALL, false));
        // The result is read from the neighbour on the clicked face. It is air when nothing was
        // placed.
        return host.server.overworld().getBlockState(WALL.relative(face));
    }
}
