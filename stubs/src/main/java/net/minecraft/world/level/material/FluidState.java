// Stand-in for Minecraft's FluidState (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid type;

    FluidState(Fluid type) {
        this.type = type;
    }

    public Fluid getType() {
        return type;
    }

    public boolean isEmpty() {
        return type == Fluids.EMPTY;
    }

    /** The block state that holds this fluid on its own, e.g. a water source block; air for no fluid. */
    public BlockState createLegacyBlock() {
        return type.createLegacyBlock(this);
    }

    @Override
    public String toString() {
        return "FluidState{" + type + "}";
    }
}
