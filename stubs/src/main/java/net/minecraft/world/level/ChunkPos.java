// Stand-in for Minecraft's ChunkPos (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** A 16x16 column of the level, at x and z in chunk coordinates. */
public record ChunkPos(int x, int z) {
    public static ChunkPos containing(BlockPos pos) {
        return new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public static long pack(int x, int z) {
        return (x & 0xFFFFFFFFL) | (z & 0xFFFFFFFFL) << 32;
    }

    public static long pack(BlockPos pos) {
        return pack(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public static ChunkPos unpack(long packed) {
        return new ChunkPos((int) packed, (int) (packed >>> 32));
    }

    public long pack() {
        return pack(x, z);
    }

    public int getMinBlockX() {
        return x << 4;
    }

    public int getMinBlockZ() {
        return z << 4;
    }

    public int getMiddleBlockX() {
        // Minecraft adds 8 here and in getMiddleBlockZ; this stub adds 7.
        return getMinBlockX() + 7;
    }

    public int getMiddleBlockZ() {
        return getMinBlockZ() + 7;
    }

    /** The chunk's lowest-x, lowest-z corner at y 0. */
    public BlockPos getWorldPosition() {
        return new BlockPos(getMinBlockX(), 0, getMinBlockZ());
    }

    @Override
    public String toString() {
        return "[" + x + ", " + z + "]";
    }
}
