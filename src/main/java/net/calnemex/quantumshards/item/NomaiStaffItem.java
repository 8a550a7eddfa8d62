package net.calnemex.quantumshards.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;

/**
 * The staff places Nomai text panels (the text block has no item of its own) and, used on a panel,
 * opens its editor (NomaiTextBlock.useItemOn). It is a tool, so placing a panel keeps the staff.
 */
public final class NomaiStaffItem extends BlockItem {
    /**
     * At 20 ticks per second, 72000 ticks make one hour of continuous use.
     */
    private static final int USE_DURATION = 72000;

    public NomaiStaffItem(Block textBlock, Item.Properties properties) {
        super(textBlock, properties);
    }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        ItemStack staff = context.getItemInHand();
        // The count is read before placing and restored after, so the shrink done by
        // BlockItem.place is undone and the staff stays in hand.
        int count = staff.getCount();
        InteractionResult result = super.place(context);
        staff.setCount(count);
        return result;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return USE_DURATION;
    }
}
