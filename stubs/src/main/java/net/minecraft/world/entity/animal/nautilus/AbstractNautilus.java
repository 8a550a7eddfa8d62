// Stand-in for Minecraft's AbstractNautilus (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.entity.animal.nautilus;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** A rideable nautilus; the mod reads its inventory through AbstractNautilusAccessor. */
public abstract class AbstractNautilus extends LivingEntity {
    protected SimpleContainer inventory = new SimpleContainer(2);

    protected AbstractNautilus(Level level) {
        super(level);
    }
}
