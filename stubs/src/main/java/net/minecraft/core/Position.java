// Stand-in for Minecraft's Position (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.core;

public interface Position {
    double x();

    double y();

    double z();
}
