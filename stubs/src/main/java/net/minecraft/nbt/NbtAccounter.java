// Stand-in for Minecraft's NbtAccounter (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.nbt;

/** Limits how many bytes and how deep nesting a tag being read may use. */
public final class NbtAccounter {
    private static final int MAX_DEPTH = 512;
    private final long quota;
    private long usage;
    private int depth;

    private NbtAccounter(long quota) {
        this.quota = quota;
    }

    public static NbtAccounter create(long quota) {
        return new NbtAccounter(quota);
    }

    public void accountBytes(long bytes) {
        if (bytes < 0 || usage + bytes > quota) {
            throw new IllegalArgumentException("Tried to read NBT tag that was too big; tried to allocate: "
                    + (usage + bytes) + " bytes where max allowed: " + quota);
        }
        usage += bytes;
    }

    public void pushDepth() {
        if (++depth > MAX_DEPTH) {
            throw new IllegalArgumentException("Tried to read NBT tag with too high complexity, depth > " + MAX_DEPTH);
        }
    }

    public void popDepth() {
        depth--;
    }
}
