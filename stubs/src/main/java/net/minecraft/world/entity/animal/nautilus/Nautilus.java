// Stand-in for Minecraft's Nautilus (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.entity.animal.nautilus;

import net.minecraft.world.level.Level;

public class Nautilus extends AbstractNautilus {
    public Nautilus(Level level) {
        super(level);
    }
}
