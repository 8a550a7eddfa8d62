/*
 * After the server applies a creative-mode slot packet, asks the entanglement controller to
 * confirm entanglement for the new stack, but only for players with infinite materials and only
 * for menu slots backed by the player's own inventory.
 */
package net.calnemex.quantumshards.mixin;

import net.calnemex.quantumshards.logic.group.QuantumEntanglementController;
import net.minecraft.network.protocol.game.ServerboundSetCreativeModeSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerGamePacketListenerImpl.class)
public abstract class ServerGamePacketListenerImplMixin {
	@Shadow public ServerPlayer player;

	@Inject(method = "handleSetCreativeModeSlot", at = @At("TAIL"))
	private void quantumShards$confirmCreativeEntanglement(
		ServerboundSetCreativeModeSlotPacket packet,
		CallbackInfo callbackInfo) {
		int menuSlot = packet.slotNum();
		if (!player.hasInfiniteMaterials()
			|| menuSlot < 1
			|| menuSlot > 45) {
			return;
		}

		Slot slot = player.inventoryMenu.getSlot(menuSlot);
		if (slot.container != player.getInventory()) {
			return;
		}
		QuantumEntanglementController.confirmCreative(
			player,
			player.inventoryMenu.containerId,
			slot.index,
			slot.getItem());
	}
}
