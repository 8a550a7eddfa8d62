/*
 * Registers the mod's blocks, block items, standalone items and two block entity types with
 * NeoForge deferred registers under the "quantumshards" namespace. Block and item definitions come
 * from the shared ModBlocks and ModItems classes. registerBlock also queues a block item whenever
 * a definition asks for one. Item and block entity factories call get() on block holders, so they
 * rely on running during registry events, which NeoForge fires after blocks are registered.
 * register must be called with the mod event bus, or nothing here is ever registered.
 */
package net.calnemex.quantumshards.neoforge.block;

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
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    /**
     * The three registers must stay declared above the holder fields, since static initializers
     * run top to bottom and registerBlock would otherwise see a null register.
     */
    public static final DeferredRegister.Blocks BLOCKS =
        DeferredRegister.createBlocks("quantumshards");
    private static final DeferredRegister.Items ITEMS =
        DeferredRegister.createItems("quantumshards");
    private static final DeferredRegister<net.minecraft.world.level.block.entity.BlockEntityType<?>> BLOCK_ENTITY_TYPES =
        DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, "quantumshards");

    /**
     * Each call registers the block and, when the definition has a block item, an item of the same
     * name in ITEMS.
     */
    public static final DeferredBlock<QuantumShardBlock> QUANTUM_SHARD =
        registerBlock(net.calnemex.quantumshards.block.ModBlocks.QUANTUM_SHARD);
    public static final DeferredBlock<NomaiWindowBlock> NOMAI_WINDOW =
        registerBlock(net.calnemex.quantumshards.block.ModBlocks.NOMAI_WINDOW);
    public static final DeferredBlock<NomaiTrimBlock> NOMAI_TRIM =
        registerBlock(net.calnemex.quantumshards.block.ModBlocks.NOMAI_TRIM);
    public static final DeferredBlock<NomaiSpiralBlock> NOMAI_SPIRAL =
        registerBlock(net.calnemex.quantumshards.block.ModBlocks.NOMAI_SPIRAL);
    public static final DeferredBlock<NomaiTorchBlock> NOMAI_TORCH =
        registerBlock(net.calnemex.quantumshards.block.ModBlocks.NOMAI_TORCH);
    public static final DeferredBlock<NomaiWallTorchBlock> NOMAI_WALL_TORCH =
        registerBlock(net.calnemex.quantumshards.block.ModBlocks.NOMAI_WALL_TORCH);
    public static final DeferredBlock<NomaiTextBlock> NOMAI_TEXT =
        registerBlock(net.calnemex.quantumshards.block.ModBlocks.NOMAI_TEXT);

    /**
     * The torch item receives both the floor and wall torch blocks, and its registry name is
     * written out here rather than taken from a definition.
     */
    public static final DeferredItem<NomaiTorchItem> NOMAI_TORCH_ITEM = ITEMS.registerItem(
        "nomai_torch",
        properties -> new NomaiTorchItem(NOMAI_TORCH.get(), NOMAI_WALL_TORCH.get(), properties)
    );

    /**
     * NOMAI_TEXT.get() runs only inside the factory, when items are registered, so the text block
     * already exists by then.
     */
    public static final DeferredItem<NomaiStaffItem> NOMAI_STAFF = ITEMS.registerItem(
        ModItems.NOMAI_STAFF.name(),
        properties -> new NomaiStaffItem(NOMAI_TEXT.get(), properties)
    );

    public static final DeferredItem<Item> NOMAI_MASK =
        registerItem(ModItems.NOMAI_MASK);

    public static final DeferredHolder<
            net.minecraft.world.level.block.entity.BlockEntityType<?>,
            net.minecraft.world.level.block.entity.BlockEntityType<QuantumShardBlockEntity>> QUANTUM_SHARD_BLOCK_ENTITY =
        BLOCK_ENTITY_TYPES.register("quantum_shard", () -> {
            // The block entity type is valid only for the quantum shard block, which must already
            // be registered.
            var type = ModBlockEntities.createQuantumShard(QUANTUM_SHARD.get());
            // The new type is passed to ModBlockEntities before it is returned, so that class
            // works with the same instance the registry holds.
            ModBlockEntities.bindQuantumShard(type);
            return type;
        });

    public static final DeferredHolder<
            net.minecraft.world.level.block.entity.BlockEntityType<?>,
            net.minecraft.world.level.block.entity.BlockEntityType<NomaiTextBlockEntity>> NOMAI_TEXT_BLOCK_ENTITY =
        BLOCK_ENTITY_TYPES.register("nomai_text", () -> {
            // The same create-then-bind order as the quantum shard type, here for the Nomai text
            // block.
            var type = ModBlockEntities.createNomaiText(NOMAI_TEXT.get());
            ModBlockEntities.bindNomaiText(type);
            return type;
        });

    private ModBlocks() {
    }

    /**
     * Returns the block holder even when no item is registered, so callers cannot tell from the
     * result whether a block item exists.
     */
    private static <T extends Block> DeferredBlock<T> registerBlock(BlockDefinition<T> definition) {
        DeferredBlock<T> block =
            BLOCKS.registerBlock(definition.name(), definition.blockFactory(), definition.properties());
        if (definition.hasBlockItem()) {
            registerBlockItem(definition, block);
        }
        return block;
    }

    private static <T extends Block> void registerBlockItem(BlockDefinition<T> definition, DeferredBlock<T> block) {
        // The block item reuses the block's name, and block.get() is deferred until the item
        // factory runs.
        ITEMS.registerItem(definition.name(), properties -> definition.createBlockItem(block.get(), properties));
    }

    private static DeferredItem<Item> registerItem(ModItems.ItemDefinition definition) {
        // The factory is a method reference, so a new item is built each time the registry invokes
        // it.
        return ITEMS.registerItem(definition.name(), definition::create);
    }

    /**
     * Each register attaches its own listener to the bus; this call order does not set the order
     * in which the registries fire.
     */
    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
        ITEMS.register(eventBus);
        BLOCK_ENTITY_TYPES.register(eventBus);
    }
}
