/*
 * Registers the Fabric-side blocks, items and block entity types from shared definitions. The
 * registration happens in static field initializers, which run top to bottom the first time the
 * class is loaded; register() is empty and calling it is what triggers that load. Declaration
 * order matters: the torch item, staff item and block entity types read block fields declared
 * above them, and a field read before its initializer has run would still be null.
 */
package net.calnemex.quantumshards.fabric.block;

import net.calnemex.quantumshards.QuantumShards;
import net.calnemex.quantumshards.block.BlockDefinition;
import net.calnemex.quantumshards.block.custom.NomaiSpiralBlock;
import net.calnemex.quantumshards.block.custom.NomaiTextBlock;
import net.calnemex.quantumshards.block.custom.NomaiTorchBlock;
import net.calnemex.quantumshards.block.custom.NomaiTrimBlock;
import net.calnemex.quantumshards.block.custom.NomaiWallTorchBlock;
import net.calnemex.quantumshards.block.custom.NomaiWindowBlock;
import net.calnemex.quantumshards.block.custom.QuantumShardBlock;
import net.calnemex.quantumshards.block.entity.ModBlockEntities;
import net.calnemex.quantumshards.block.entity.NomaiTextBlockEntity;
import net.calnemex.quantumshards.block.entity.QuantumShardBlockEntity;
import net.calnemex.quantumshards.item.ModItems;
import net.calnemex.quantumshards.item.NomaiStaffItem;
import net.calnemex.quantumshards.item.NomaiTorchItem;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class ModBlocks {
    public static final QuantumShardBlock QUANTUM_SHARD = registerBlock(
        net.calnemex.quantumshards.block.ModBlocks.QUANTUM_SHARD);
    public static final NomaiWindowBlock NOMAI_WINDOW = registerBlock(
        net.calnemex.quantumshards.block.ModBlocks.NOMAI_WINDOW);
    public static final NomaiTrimBlock NOMAI_TRIM = registerBlock(
        net.calnemex.quantumshards.block.ModBlocks.NOMAI_TRIM);
    public static final NomaiSpiralBlock NOMAI_SPIRAL = registerBlock(
        net.calnemex.quantumshards.block.ModBlocks.NOMAI_SPIRAL);
    public static final NomaiTorchBlock NOMAI_TORCH = registerBlock(
        net.calnemex.quantumshards.block.ModBlocks.NOMAI_TORCH);
    public static final NomaiWallTorchBlock NOMAI_WALL_TORCH =
        registerBlock(net.calnemex.quantumshards.block.ModBlocks.NOMAI_WALL_TORCH);
    public static final NomaiTextBlock NOMAI_TEXT = registerBlock(
        net.calnemex.quantumshards.block.ModBlocks.NOMAI_TEXT);
    /**
     * NOMAI_TORCH and NOMAI_WALL_TORCH must already be initialized at this point, since the item
     * is built from both.
     */
    public static final NomaiTorchItem NOMAI_TORCH_ITEM = registerNomaiTorchItem();
    public static final NomaiStaffItem NOMAI_STAFF = registerNomaiStaffItem();
    public static final Item NOMAI_MASK = registerItem(ModItems.NOMAI_MASK);
    /**
     * These come after QUANTUM_SHARD and NOMAI_TEXT because each block entity type is created for
     * one of those blocks.
     */
    public static final BlockEntityType<QuantumShardBlockEntity> QUANTUM_SHARD_BLOCK_ENTITY =
        registerQuantumShardBlockEntity();
    public static final BlockEntityType<NomaiTextBlockEntity> NOMAI_TEXT_BLOCK_ENTITY =
        registerNomaiTextBlockEntity();

    private ModBlocks() {
    }

    /**
     * The block is registered under the definition's key, and a BlockItem is added only when the
     * definition asks for one.
     */
    private static <T extends Block> T registerBlock(BlockDefinition<T> definition) {
        T block = Registry.register(BuiltInRegistries.BLOCK, definition.blockKey(),
            definition.createBlock());
        if (definition.hasBlockItem()) {
            registerBlockItem(definition, block);
        }
        return block;
    }

    private static <T extends Block> void registerBlockItem(
        BlockDefinition<T> definition, T block) {
        // setId gives the properties the item key before the item is constructed, and the same key
        // is then used for registration, so the two keys always match.
        BlockItem item = definition.createBlockItem(block, new Item.Properties()
            .setId(definition.itemKey()));
        Registry.register(BuiltInRegistries.ITEM, definition.itemKey(), item);
        // Adding the block-to-item mapping to Item.BY_BLOCK is what lets the block resolve to this
        // item when it is picked or dropped as an item.
        item.registerBlocks(Item.BY_BLOCK, item);
    }

    private static BlockEntityType<QuantumShardBlockEntity> registerQuantumShardBlockEntity() {
        BlockEntityType<QuantumShardBlockEntity> type =
            ModBlockEntities.createQuantumShard(QUANTUM_SHARD);
        Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
            QuantumShards.id("quantum_shard"), type);
        // The type is bound only after registration, so ModBlockEntities always holds the
        // registered instance.
        ModBlockEntities.bindQuantumShard(type);
        return type;
    }

    private static BlockEntityType<NomaiTextBlockEntity> registerNomaiTextBlockEntity() {
        BlockEntityType<NomaiTextBlockEntity> type =
            ModBlockEntities.createNomaiText(NOMAI_TEXT);
        Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
            QuantumShards.id("nomai_text"), type);
        ModBlockEntities.bindNomaiText(type);
        return type;
    }

    private static NomaiTorchItem registerNomaiTorchItem() {
        BlockDefinition<NomaiTorchBlock> definition =
            net.calnemex.quantumshards.block.ModBlocks.NOMAI_TORCH;
        // This item is built by hand because it needs both the floor and wall torch blocks; the
        // torch definition supplies only the item key.
        NomaiTorchItem item = new NomaiTorchItem(NOMAI_TORCH, NOMAI_WALL_TORCH,
            new Item.Properties().setId(definition.itemKey()));
        Registry.register(BuiltInRegistries.ITEM, definition.itemKey(), item);
        // registerBlocks lets NomaiTorchItem put its own block mappings into Item.BY_BLOCK, so the
        // torch blocks resolve to this item.
        item.registerBlocks(Item.BY_BLOCK, item);
        return item;
    }

    private static NomaiStaffItem registerNomaiStaffItem() {
        ModItems.ItemDefinition definition = ModItems.NOMAI_STAFF;
        // The staff is given the NOMAI_TEXT block but is not added to Item.BY_BLOCK, so it never
        // becomes the item form of that block.
        NomaiStaffItem item = new NomaiStaffItem(NOMAI_TEXT,
            new Item.Properties().setId(definition.itemKey()));
        return Registry.register(BuiltInRegistries.ITEM, definition.itemKey(), item);
    }

    /**
     * This generic path serves items with no block tie; the definition builds the item itself.
     */
    private static Item registerItem(ModItems.ItemDefinition definition) {
        return Registry.register(BuiltInRegistries.ITEM, definition.itemKey(),
            definition.create());
    }

    /**
     * An intentionally empty entry point: invoking it loads the class, and loading runs all the
     * static registrations above exactly once.
     */
    public static void register() {
    }
}
