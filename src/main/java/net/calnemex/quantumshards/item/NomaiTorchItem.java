/*
 * Places the torch as either its standing or its wall block, using Direction.DOWN as the standing
 * attachment direction, and takes the item name from the block's description.
 */
package net.calnemex.quantumshards.item;

import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.StandingAndWallBlockItem;
import net.minecraft.world.level.block.Block;

public final class NomaiTorchItem extends StandingAndWallBlockItem {
    public NomaiTorchItem(Block standingBlock, Block wallBlock, Item.Properties properties) {
        super(standingBlock, wallBlock, Direction.DOWN, properties.useBlockDescriptionPrefix());
    }
}
