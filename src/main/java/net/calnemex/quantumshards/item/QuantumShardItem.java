package net.calnemex.quantumshards.item;

import net.calnemex.quantumshards.block.custom.QuantumShardBlock;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;

/**
 * The shard's item. Placing it hands the stack's block-entity data (quantum_group or
 * structure_quantum_group) to the placed block entity, so the block keeps the stack's group.
 */
public final class QuantumShardItem extends BlockItem {
    /**
     * There is no override: handing the stack's block-entity data to the placed block entity is
     * BlockItem's own placement behaviour.
     */
    public QuantumShardItem(QuantumShardBlock block, Item.Properties properties) {
        super(block, properties);
    }
}
