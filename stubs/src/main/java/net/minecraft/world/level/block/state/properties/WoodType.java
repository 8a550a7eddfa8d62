// Stand-in for Minecraft's WoodType (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.block.state.properties;

/**
 * Only the name is kept here; Minecraft's record also carries the set type and sounds.
 */
public record WoodType(String name) {
    public static final WoodType OAK = new WoodType("oak");
}
