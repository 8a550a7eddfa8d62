/*
 * On the client, takes over a plain left pickup click that would combine the carried quantum shard
 * with the one in the slot. The group ids in both stacks' references are looked up in the client
 * group cache, and the click goes to vanilla whenever a reference or group is missing. When the
 * groups differ but have the same arrangement count, an entanglement request goes to the server
 * and the stacks are combined locally.
 */
package net.calnemex.quantumshards.mixin.client;

import net.calnemex.quantumshards.client.QuantumClientGroups;
import net.calnemex.quantumshards.client.QuantumClientMenuSlots;
import net.calnemex.quantumshards.client.QuantumEntanglementClient;
import net.calnemex.quantumshards.logic.QuantumShardStacking;
import net.calnemex.quantumshards.logic.group.QuantumGroup;
import net.calnemex.quantumshards.logic.group.QuantumGroupReference;
import net.calnemex.quantumshards.network.EntanglementPayload;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractContainerMenu.class)
public abstract class ClientContainerMenuMixin {
    @Inject(method = "clicked", at = @At("HEAD"), cancellable = true)
    private void quantumShards$entangle(
            int slotIndex,
            int button,
            ContainerInput input,
            Player player,
            CallbackInfo callbackInfo
    ) {
        AbstractContainerMenu menu = (AbstractContainerMenu) (Object) this;
        // Only a client menu's PICKUP with button 0 and an in-range slot index is handled; all
        // other clicks, and the server's menus in the same JVM, fall through.
        if (!player.level().isClientSide()
                || input != ContainerInput.PICKUP
                || button != 0
                || slotIndex < 0 || slotIndex >= menu.slots.size()) {
            return;
        }

        Slot target = menu.getSlot(slotIndex);
        ItemStack clicked = target.getItem();
        ItemStack carried = menu.getCarried();
        // Pairs that canCombine rejects are left to the normal click.
        if (!QuantumShardStacking.canCombine(target, clicked, carried)) return;

        QuantumGroupReference clickedReference = QuantumGroupReference.fromItem(clicked).orElse(null);
        QuantumGroupReference carriedReference = QuantumGroupReference.fromItem(carried).orElse(null);

        if (clickedReference == null || carriedReference == null) return;

        QuantumGroup clickedGroup = QuantumClientGroups.find(clickedReference.groupId()).orElse(null);
        QuantumGroup carriedGroup = QuantumClientGroups.find(carriedReference.groupId()).orElse(null);
        if (clickedGroup == null || carriedGroup == null) return;

        // Same group: both stacks get a fresh reference to it and the click is not cancelled, so
        // vanilla handles the stacking.
        if (clickedGroup.id().equals(carriedGroup.id())) {
            new QuantumGroupReference(clickedGroup.id()).saveToItem(clicked);
            new QuantumGroupReference(clickedGroup.id()).saveToItem(carried);
            return;
        }
        // Groups with different arrangement counts are not entangled, and the click stays vanilla.
        if (clickedGroup.arrangementCount() != carriedGroup.arrangementCount()) return;

        // Maps the clicked slot to the menu and slot number sent to the server, whose containerId
        // goes into the payload.
        QuantumClientMenuSlots.Resolved destination = QuantumClientMenuSlots.resolve(player, menu, target);
        // The counts are read before combine runs, so the payload carries the stack sizes as they
        // were at the click.
        QuantumEntanglementClient.send(new EntanglementPayload(
                clickedReference.groupId(),
                carriedReference.groupId(),
                destination.menu().containerId,
                destination.slot(),
                clicked.getCount(),
                carried.getCount()
        ));
        QuantumShardStacking.combine(menu, slotIndex);
        // Cancelling keeps the vanilla pickup from also acting on the stacks.
        callbackInfo.cancel();
    }
}
