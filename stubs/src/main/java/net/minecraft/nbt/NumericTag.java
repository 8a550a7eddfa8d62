// Stand-in for Minecraft's NumericTag (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.nbt;

public interface NumericTag extends Tag {
    Number box();
}
