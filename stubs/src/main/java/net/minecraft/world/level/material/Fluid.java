// Stand-in for Minecraft's Fluid (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.material;

import java.util.function.Supplier;

import net.minecraft.world.level.block.state.BlockState;

/** A fluid type. Each has one source state; flowing fluids are not simulated by this host. */
public class Fluid {
    private final String name;
    private final Supplier<BlockState> legacyBlock;
    private final FluidState source;

    public Fluid(String name, Supplier<BlockState> legacyBlock) {
        this.name = name;
        this.legacyBlock = legacyBlock;
        this.source = new FluidState(this);
    }

    public FluidState defaultFluidState() {
        return source;
    }

    BlockState createLegacyBlock(FluidState state) {
        return legacyBlock.get();
    }

    @Override
    public String toString() {
        return name;
    }
}
