// Stand-in for Minecraft's AbstractHorse (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.entity.animal.equine;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** A horse-like mount; the mod reads its inventory through AbstractHorseAccessor. */
public abstract class AbstractHorse extends LivingEntity {
    protected SimpleContainer inventory = new SimpleContainer(1);

    protected AbstractHorse(Level level) {
        super(level);
    }
}
