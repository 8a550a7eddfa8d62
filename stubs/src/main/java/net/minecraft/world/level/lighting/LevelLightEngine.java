// Stand-in for Minecraft's LevelLightEngine (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.lighting;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Light of a level, computed from its blocks (a simplified model of the game's):
 * sky light is 15 where nothing solid lies above the position in its column (0 in a level without
 * sky), block light spreads from light-emitting blocks, one less per step, through blocks that are
 * not solid.
 */
public class LevelLightEngine {
    public static final int MAX_LEVEL = 15;

    private final Level level;
    private final boolean hasSkyLight;
    private final int terrainTop;
    private final Map<Long, Integer> emitters = new HashMap<>();
    private final Map<Long, Integer> columnTops = new HashMap<>();
    private Map<Long, Integer> blockLight;
    private final LayerLightEventListener sky = this::skyLight;
    private final LayerLightEventListener block = this::blockLight;

    /** terrainTop: the highest y of generated (not yet changed) terrain, below which sky light is looked up. */
    public LevelLightEngine(Level level, boolean hasSkyLight, int terrainTop) {
        this.level = level;
        this.hasSkyLight = hasSkyLight;
        this.terrainTop = terrainTop;
    }

    public LayerLightEventListener getLayerListener(LightLayer layer) {
        return layer == LightLayer.SKY ? sky : block;
    }

    /** Called by the level whenever the block at pos changed. */
    public void checkBlock(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        long key = pos.asLong();
        int emission = state.getLightEmission();
        if (emission > 0) {
            emitters.put(key, emission);
        } else {
            emitters.remove(key);
        }
        if (!state.isAir()) {
            columnTops.merge(BlockPos.asLong(pos.getX(), 0, pos.getZ()), pos.getY(), Math::max);
        }
        blockLight = null;
    }

    private int skyLight(BlockPos pos) {
        if (!hasSkyLight) {
            return 0;
        }
        int top = Math.max(columnTops.getOrDefault(BlockPos.asLong(pos.getX(), 0, pos.getZ()), Integer.MIN_VALUE),
                terrainTop);
        top = Math.min(top, level.getMaxY());
        for (int y = pos.getY() + 1; y <= top; y++) {
            if (level.getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).isSolidRender()) {
                // Any solid block above the position gives 0 in this stub. In the game, sky light
                // also spreads sideways under overhangs, one less per step.
                return 0;
            }
        }
        return MAX_LEVEL;
    }

    private int blockLight(BlockPos pos) {
        if (blockLight == null) {
            blockLight = spreadBlockLight();
        }
        return blockLight.getOrDefault(pos.asLong(), 0);
    }

    // Breadth-first from every emitter; a position keeps the brightest value that reaches it.
    private Map<Long, Integer> spreadBlockLight() {
        Map<Long, Integer> light = new HashMap<>();
        for (Map.Entry<Long, Integer> emitter : emitters.entrySet()) {
            ArrayDeque<BlockPos> queue = new ArrayDeque<>();
            BlockPos origin = BlockPos.of(emitter.getKey());
            if (light.getOrDefault(emitter.getKey(), 0) >= emitter.getValue()) {
                continue;
            }
            light.put(emitter.getKey(), emitter.getValue());
            queue.add(origin);
            while (!queue.isEmpty()) {
                BlockPos current = queue.removeFirst();
                int next = light.get(current.asLong()) - 1;
                if (next <= 0) {
                    continue;
                }
                for (Direction direction : Direction.values()) {
                    BlockPos neighbour = current.relative(direction);
                    if (level.isOutsideBuildHeight(neighbour.getY())
                            || light.getOrDefault(neighbour.asLong(), 0) >= next
                            || level.getBlockState(neighbour).isSolidRender()) {
                        continue;
                    }
                    light.put(neighbour.asLong(), next);
                    queue.addLast(neighbour);
                }
            }
        }
        return light;
    }
}
