// Stand-in for Minecraft's EndTag (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.nbt;

import java.io.DataOutput;

/** The empty tag: NbtOps' empty value and the end marker of a compound. */
public final class EndTag implements Tag {
    public static final EndTag INSTANCE = new EndTag();

    private EndTag() {
    }

    @Override
    public byte getId() {
        return TAG_END;
    }

    @Override
    public EndTag copy() {
        return this;
    }

    @Override
    public void write(DataOutput output) {
    }

    @Override
    public String toString() {
        return "END";
    }
}
