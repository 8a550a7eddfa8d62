// Stand-in for Minecraft's Vec3i (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.core;

public class Vec3i implements Comparable<Vec3i> {
    /**
     * Fields are final here, unlike Minecraft's Vec3i, whose protected setters let mutable
     * subclasses such as BlockPos.MutableBlockPos change them.
     */
    private final int x;
    private final int y;
    private final int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    @Override
    public int compareTo(Vec3i other) {
        if (y != other.getY()) {
            return Integer.compare(y, other.getY());
        }
        if (z != other.getZ()) {
            return Integer.compare(z, other.getZ());
        }
        return Integer.compare(x, other.getX());
    }

    @Override
    public boolean equals(Object object) {
        return this == object || object instanceof Vec3i other
                && x == other.getX() && y == other.getY() && z == other.getZ();
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
