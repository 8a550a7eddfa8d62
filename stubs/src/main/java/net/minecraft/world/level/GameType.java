// Stand-in for Minecraft's GameType (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level;

import net.minecraft.util.StringRepresentable;

/** A player's game mode. */
public enum GameType implements StringRepresentable {
    SURVIVAL("survival"),
    CREATIVE("creative"),
    ADVENTURE("adventure"),
    SPECTATOR("spectator");

    private final String name;

    GameType(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
