/*
 * Describes one block ahead of registration: its name, the identifier and registry keys derived
 * from it, a block factory, a base properties supplier, an optional item factory and whether a
 * loot table is set. The static factories choose the item and loot-table combination, and the
 * constructor derives the identifier and both keys from the name once. properties() wraps the base
 * supplier so each use yields properties already stamped with the block key, description id and,
 * when enabled, a loot table key. createBlock feeds those into the block factory, and
 * createBlockItem works only for definitions built with an item factory.
 */
package net.calnemex.quantumshards.block;

import java.util.Optional;

import net.calnemex.quantumshards.QuantumShards;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Util;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class BlockDefinition<T extends Block> {
    private final String name;
    private final Identifier id;
    private final ResourceKey<Block> blockKey;
    private final ResourceKey<Item> itemKey;
    private final java.util.function.Function<BlockBehaviour.Properties, T> blockFactory;
    private final java.util.function.Supplier<BlockBehaviour.Properties> properties;
    private final java.util.Optional<BlockItemFactory<T>> itemFactory;
    private final boolean hasLootTable;

    private BlockDefinition(
            String name,
            java.util.function.Function<BlockBehaviour.Properties, T> blockFactory,
            java.util.function.Supplier<BlockBehaviour.Properties> properties,
            java.util.Optional<BlockItemFactory<T>> itemFactory,
            boolean hasLootTable
    ) {
        this.name = name;
        // Block and item keys share one identifier, so a block named "x" is quantumshards:x in
        // both registries.
        this.id = QuantumShards.id(name);
        this.blockKey = ResourceKey.create(Registries.BLOCK, id);
        this.itemKey = ResourceKey.create(Registries.ITEM, id);
        this.blockFactory = blockFactory;
        this.properties = properties;
        this.itemFactory = itemFactory;
        this.hasLootTable = hasLootTable;
    }

    public static <T extends Block> BlockDefinition<T> withItem(
            String name,
            java.util.function.Function<BlockBehaviour.Properties, T> blockFactory,
            java.util.function.Supplier<BlockBehaviour.Properties> properties,
            BlockItemFactory<T> itemFactory
    ) {
        return new BlockDefinition<>(name, blockFactory, properties, java.util.Optional.of(itemFactory), true);
    }

    public static <T extends Block> BlockDefinition<T> withDefaultItem(
            String name,
            java.util.function.Function<BlockBehaviour.Properties, T> blockFactory,
            java.util.function.Supplier<BlockBehaviour.Properties> properties
    ) {
        // BlockItem::new fits BlockItemFactory because BlockItem's constructor takes a block and
        // item properties.
        return withItem(name, blockFactory, properties, BlockItem::new);
    }

    public static <T extends Block> BlockDefinition<T> withoutItem(
            String name,
            java.util.function.Function<BlockBehaviour.Properties, T> blockFactory,
            java.util.function.Supplier<BlockBehaviour.Properties> properties
    ) {
        return new BlockDefinition<>(name, blockFactory, properties, java.util.Optional.empty(), true);
    }

    public static <T extends Block> BlockDefinition<T> withoutItemAndLootTable(
            String name,
            java.util.function.Function<BlockBehaviour.Properties, T> blockFactory,
            java.util.function.Supplier<BlockBehaviour.Properties> properties
    ) {
        // Passing false means properties() never sets a loot table key for this definition.
        return new BlockDefinition<>(name, blockFactory, properties, java.util.Optional.empty(), false);
    }

    public String name() {
        return name;
    }

    public java.util.function.Function<BlockBehaviour.Properties, T> blockFactory() {
        return blockFactory;
    }

    public java.util.function.Supplier<BlockBehaviour.Properties> properties() {
        // Each get() re-runs the base supplier, then applies the block key and a description id of
        // the form block.quantumshards.<name>.
        return () -> {
            BlockBehaviour.Properties configured = properties.get()
                    .setId(blockKey)
                    .overrideDescription(Util.makeDescriptionId("block", id));
            if (hasLootTable) {
                // For a block named "nomai_window" this sets the loot table key
                // quantumshards:blocks/nomai_window.
                configured.overrideLootTable(Optional.of(ResourceKey.create(
                        Registries.LOOT_TABLE,
                        id.withPrefix("blocks/")
                )));
            }
            return configured;
        };
    }

    public Identifier id() {
        return id;
    }

    public ResourceKey<Block> blockKey() {
        return blockKey;
    }

    public ResourceKey<Item> itemKey() {
        return itemKey;
    }

    public T createBlock() {
        // Goes through properties() rather than the raw supplier so the block receives the key,
        // description and loot table settings.
        return blockFactory.apply(properties().get());
    }

    public boolean hasBlockItem() {
        return itemFactory.isPresent();
    }

    public BlockItem createBlockItem(T block, Item.Properties properties) {
        // Throws IllegalStateException for definitions made by withoutItem or
        // withoutItemAndLootTable, so callers check hasBlockItem first; useBlockDescriptionPrefix
        // is applied before the factory sees the properties.
        return itemFactory.orElseThrow(() -> new IllegalStateException("Block has no item: " + id()))
                .create(block, properties.useBlockDescriptionPrefix());
    }

    /**
     * Lets a definition supply a BlockItem subclass constructor typed to its specific block class.
     */
    @FunctionalInterface
    public interface BlockItemFactory<T extends Block> {
        BlockItem create(T block, Item.Properties properties);
    }
}
