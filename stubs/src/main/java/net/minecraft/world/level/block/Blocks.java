// Stand-in for Minecraft's Blocks (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/** The vanilla blocks this host has, registered in BuiltInRegistries.BLOCK under minecraft ids. */
public final class Blocks {
    public static final Block AIR = register("air", Block::new,
            BlockBehaviour.Properties.of().replaceable().noCollision().noLootTable().air());
    public static final Block STONE = register("stone", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    /**
     * This water sets no liquid flag and no sound, unlike Minecraft's water, which is marked
     * liquid and uses an empty sound type.
     */
    public static final Block WATER = register("water", properties -> new LiquidBlock(Fluids.WATER, properties),
            BlockBehaviour.Properties.of().mapColor(MapColor.WATER).replaceable().noCollision().strength(100.0F)
                    .pushReaction(PushReaction.DESTROY).noLootTable());
    public static final Block OBSIDIAN = register("obsidian", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).requiresCorrectToolForDrops()
                    .strength(50.0F, 1200.0F));
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).requiresCorrectToolForDrops()
                    .strength(50.0F, 1200.0F).lightLevel(state -> 10));
    /**
     * Minecraft's birch planks also play the bass note-block instrument and catch fire from lava;
     * these properties set neither.
     */
    public static final Block BIRCH_PLANKS = register("birch_planks", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.SAND).strength(2.0F, 3.0F).sound(SoundType.WOOD));
    public static final Block BIRCH_STAIRS = register("birch_stairs",
            properties -> new StairBlock(BIRCH_PLANKS.defaultBlockState(), properties),
            BlockBehaviour.Properties.of().mapColor(MapColor.SAND).strength(2.0F, 3.0F).sound(SoundType.WOOD));
    public static final Block SMOOTH_SANDSTONE = register("smooth_sandstone", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.SAND).requiresCorrectToolForDrops().strength(2.0F, 6.0F));
    public static final Block SMOOTH_SANDSTONE_STAIRS = register("smooth_sandstone_stairs",
            properties -> new StairBlock(SMOOTH_SANDSTONE.defaultBlockState(), properties),
            BlockBehaviour.Properties.of().mapColor(MapColor.SAND).requiresCorrectToolForDrops().strength(2.0F, 6.0F));
    public static final ColoredBlocks GLAZED_TERRACOTTA = new ColoredBlocks(
            register("blue_glazed_terracotta", Block::new, BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLUE).requiresCorrectToolForDrops().strength(1.4F)
                    .pushReaction(PushReaction.PUSH_ONLY)),
            register("black_glazed_terracotta", Block::new, BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK).requiresCorrectToolForDrops().strength(1.4F)
                    .pushReaction(PushReaction.PUSH_ONLY)));

    public static final Block CHEST = register("chest", ChestBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.5F).sound(SoundType.WOOD));

    private Blocks() {
    }

    private static Block register(String name, Function<BlockBehaviour.Properties, Block> factory,
                                  BlockBehaviour.Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }
}
