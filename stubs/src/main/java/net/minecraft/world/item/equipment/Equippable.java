// Stand-in for Minecraft's Equippable (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.item.equipment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Item component: the item is worn in slot; swappable items are put on by using them. */
public record Equippable(EquipmentSlot slot, boolean swappable) {
    public static final Codec<Equippable> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            EquipmentSlot.CODEC.fieldOf("slot").forGetter(Equippable::slot),
            Codec.BOOL.optionalFieldOf("swappable", true).forGetter(Equippable::swappable)
    ).apply(instance, Equippable::new));

    public static Builder builder(EquipmentSlot slot) {
        return new Builder(slot);
    }

    /** Puts one item of the held stack on and gives back what was worn there. */
    public InteractionResult swapWithEquipmentSlot(ItemStack inHand, Player player, InteractionHand hand) {
        ItemStack worn = player.getItemBySlot(slot);
        if (ItemStack.isSameItemSameComponents(inHand, worn)) {
            return InteractionResult.FAIL;
        }
        // Minecraft equips the whole held stack and, outside creative, will not take off a
        // binding-cursed item; this stub equips one item.
        ItemStack equipped = inHand.copyWithCount(1);
        inHand.consume(1, player);
        player.setItemSlot(slot, equipped);
        if (!worn.isEmpty()) {
            if (inHand.isEmpty()) {
                player.setItemInHand(hand, worn);
            } else if (!player.getInventory().add(worn)) {
                player.drop(worn, false);
            }
        }
        return InteractionResult.SUCCESS;
    }

    public static final class Builder {
        private final EquipmentSlot slot;
        private boolean swappable = true;

        private Builder(EquipmentSlot slot) {
            this.slot = slot;
        }

        public Builder setSwappable(boolean swappable) {
            this.swappable = swappable;
            return this;
        }

        public Equippable build() {
            return new Equippable(slot, swappable);
        }
    }
}
