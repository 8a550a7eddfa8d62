// Stand-in for Minecraft's Items (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.component.Tool;

public final class Items {
    /** The item of empty stacks and of blocks without an item. */
    public static final Item AIR = register("air", new Item.Properties());
    /**
     * This pickaxe drops from every pickaxe-mineable block, diamond-tier ones included, unlike
     * Minecraft's iron pickaxe.
     */
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new Item.Properties().component(DataComponents.TOOL,
            new Tool(List.of(new Tool.Rule(BlockTags.MINEABLE_WITH_PICKAXE, true)))));

    private Items() {
    }

    private static Item register(String name, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, new Item(properties.setId(key)));
    }
}
