package net.calnemex.quantumshards.nomai;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import net.calnemex.quantumshards.QuantumShards;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Using the mask does not put it on; it is worn in the head slot of the inventory. */
class NomaiMaskJobTest {
    @Test
    void maskStaysInHandWhenUsedAndIsWornOnTheHead() {
        Host host = Host.startFabric();
        Item mask = BuiltInRegistries.ITEM.getValue(QuantumShards.id("nomai_mask"));
        host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(mask));
        // Using the mask from the main hand must not equip it: afterwards the head slot is empty
        // and the mask is still in hand.
        host.player.gameMode.useItem(host.player, host.server.overworld(), host.player.getMainHandItem(),
                InteractionHand.MAIN_HAND);
        assertTrue(host.player.getItemBySlot(EquipmentSlot.HEAD).isEmpty());
        assertSame(mask, host.player.getMainHandItem().getItem());

        // Hotbar slot 0 is menu slot 36; the head armor slot is menu slot 5.
        host.player.inventoryMenu.clicked(36, 0, ContainerInput.PICKUP, host.player);
        // The click on slot 36 put the mask on the cursor; this click drops it into the head slot,
        // which leaves the hand empty.
        host.player.inventoryMenu.clicked(5, 0, ContainerInput.PICKUP, host.player);
        assertSame(mask, host.player.getItemBySlot(EquipmentSlot.HEAD).getItem());
        assertTrue(host.player.getMainHandItem().isEmpty());
        host.stop();
    }
}
