package net.calnemex.quantumshards.block.custom;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * A plain full block; the client lights its model flat (see NomaiWindowLighting).
 */
public final class NomaiWindowBlock extends Block {
    /**
     * simpleCodec rebuilds the block from its properties alone, since it has no other settings to
     * encode.
     */
    public static final MapCodec<NomaiWindowBlock> CODEC = simpleCodec(NomaiWindowBlock::new);

    public NomaiWindowBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<NomaiWindowBlock> codec() {
        return CODEC;
    }
}
