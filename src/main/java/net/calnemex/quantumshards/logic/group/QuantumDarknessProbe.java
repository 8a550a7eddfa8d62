/*
 * Decides whether a spot is hidden in darkness by flood-filling open cells outward from the camera
 * block. The search spreads through cells in line of sight of the camera plus at most one hidden
 * step beyond them, and fails at once on a lit or unloaded cell, a lit wall the camera can see,
 * the radius limit or the visit cap. Only a search that runs out of cells within those limits,
 * starting from a dark camera block and a dark support block, reports darkness.
 */
package net.calnemex.quantumshards.logic.group;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

final class QuantumDarknessProbe {
    /**
     * Chebyshev distance from the camera block at which the search gives up; example: with the
     * camera at (0, 64, 0), a cell at (30, 64, 5) already counts as boundary.
     */
    private static final int RADIUS = 30;
    /**
     * Cap on dequeued nodes; a cell may be queued twice, once hidden and once visible, so this
     * counts queue pops rather than distinct cells.
     */
    private static final int MAX_VISITED = 65_536;

    private QuantumDarknessProbe() {
    }

    static boolean isDark(ServerLevel level, Vec3 camera, BlockPos support) {
        var origin = BlockPos.containing(camera);
        if (!isDark(level, origin) || !isDark(level, support)) {
            return false;
        }
        var frontier = new ArrayDeque<Node>();
        var bestDepths = new HashMap<Long, Integer>();
        var visibility = new HashMap<Long, Boolean>();
        frontier.add(new Node(origin, 0, null));
        bestDepths.put(origin.asLong(), 0);
        visibility.put(origin.asLong(), true);
        var visited = 0;
        while (!frontier.isEmpty()) {
            var current = frontier.removeFirst();
            // Reaching the radius means the open space is not closed off nearby, so the area is
            // treated as not dark.
            if (++visited > MAX_VISITED || reachesBoundary(origin, current.position())) {
                return false;
            }
            if (!level.isLoaded(current.position()) || !isDark(level, current.position())) {
                return false;
            }
            for (var direction : Direction.values()) {
                var neighbour = current.position().relative(direction);
                if (!level.isInWorldBounds(neighbour) || !level.isLoaded(neighbour)) {
                    return false;
                }
                if (isWall(level, neighbour)) {
                    // A lit wall in direct view of the camera means the area is not dark.
                    if (isVisibleWall(level, camera, neighbour) && !isDark(level, neighbour)) {
                        return false;
                    }
                    continue;
                }
                // Cells in direct sight of the camera, or continuing straight on from such a
                // cell, reset the hidden depth; at most one hidden step is followed beyond them.
                var throughAllowance = current.hiddenDepth() == 0 ? current.straightDirection() == direction : false;
                var allowance = throughAllowance || visibility.computeIfAbsent(
                                neighbour.asLong(), ignored -> hasLineOfSight(level, camera, neighbour));
                var hiddenDepth = allowance ? 0 : current.hiddenDepth() + 1;
                if (hiddenDepth >= 2) {
                    continue;
                }
                var neighbourKey = neighbour.asLong();
                var previous = bestDepths.get(neighbourKey);
                // Skips a neighbour already queued at an equal or smaller hidden depth; a smaller
                // depth replaces the old entry, so each cell is queued at most twice.
                if (previous != null && previous <= hiddenDepth) {
                    continue;
                }
                bestDepths.put(neighbourKey, hiddenDepth);
                // A straight direction is kept only along a line of allowed cells leaving the
                // camera block in one direction; turning or passing a hidden cell clears it, so
                // the through allowance applies only to cells continuing such a line.
                var routeAllowance = current.position().equals(origin) && allowance
                        ? direction
                        : (allowance && current.straightDirection() == direction ? direction : null);
                frontier.addLast(new Node(neighbour, hiddenDepth, routeAllowance));
            }
        }
        return true;
    }

    private static boolean isDark(ServerLevel level, BlockPos position) {
        return level.getBrightness(LightLayer.BLOCK, position) == 0
                && level.getBrightness(LightLayer.SKY, position) == 0;
    }

    private static boolean isWall(ServerLevel level, BlockPos position) {
        var state = level.getBlockState(position);
        return state.isSolidRender() && state.isCollisionShapeFullBlock(level, position);
    }

    private static boolean isVisibleWall(ServerLevel level, Vec3 camera, BlockPos wall) {
        return hasLineOfSight(level, camera, wall, wall);
    }

    private static boolean hasLineOfSight(ServerLevel level, Vec3 camera, BlockPos target) {
        return hasLineOfSight(level, camera, target, null);
    }

    /**
     * Walks the blocks on the ray from the camera to the target's centre and reports blocked on
     * the first wall other than the exemption; a ray meeting none ends with FALSE and counts as
     * clear. The exemption lets a wall be seen when the ray ends inside it.
     */
    private static boolean hasLineOfSight(ServerLevel level, Vec3 camera, BlockPos target, BlockPos exemption) {
        var destination = Vec3.atCenterOf(target);
        return !Boolean.TRUE.equals(BlockGetter.traverseBlocks(
                camera, destination, level, (visitedLevel, position) -> {
                    if (isWall(visitedLevel, position) && (exemption == null || !position.equals(exemption))) {
                        return Boolean.TRUE;
                    }
                    return null;
                }, ignored -> Boolean.FALSE));
    }

    private static boolean reachesBoundary(BlockPos origin, BlockPos position) {
        return Math.max(
                Math.max(
                        Math.abs(position.getX() - origin.getX()),
                        Math.abs(position.getY() - origin.getY())),
                Math.abs(position.getZ() - origin.getZ())) >= RADIUS;
    }

    private record Node(BlockPos position, int hiddenDepth, Direction straightDirection) {
        private Node {
            position = position.immutable();
        }
    }
}
