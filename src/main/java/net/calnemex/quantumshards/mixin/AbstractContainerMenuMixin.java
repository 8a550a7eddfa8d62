/*
 * Hooks container clicks on the server so that two shard stacks belonging to different groups can
 * be entangled by a left-click pickup. At the start of the click, when both stacks carry group
 * references, it compares their canonical ids. If the ids match, it only rewrites stale ids and
 * lets the normal click run. Otherwise it asks the entanglement controller to confirm; on
 * confirmation it tags both stacks, merges them, rescans the clicked slot's container and the
 * player's inventory, and cancels the normal click. At the end of any click that touches a
 * referenced stack, the same two containers are rescanned.
 */
package net.calnemex.quantumshards.mixin;

import java.util.UUID;

import net.calnemex.quantumshards.logic.QuantumShardInventoryController;
import net.calnemex.quantumshards.logic.QuantumShardStacking;
import net.calnemex.quantumshards.logic.group.QuantumEntanglementController;
import net.calnemex.quantumshards.logic.group.QuantumGroupReference;
import net.calnemex.quantumshards.logic.group.QuantumGroupStore;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractContainerMenu.class)
public abstract class AbstractContainerMenuMixin {
	@Inject(method = "clicked", at = @At("HEAD"), cancellable = true)
	private void quantumShards$entangle(
		int slotIndex,
		int button,
		ContainerInput input,
		Player player,
		CallbackInfo callbackInfo) {
		// Only left-button PICKUP clicks handled by the server are considered.
		if (!(player instanceof ServerPlayer serverPlayer)
			|| input != ContainerInput.PICKUP
			|| button != 0) {
			return;
		}

		AbstractContainerMenu menu = (AbstractContainerMenu) (Object) this;
		// Negative indices, such as clicks outside the window, and out-of-range indices fall
		// through to the normal click.
		if (slotIndex < 0 || slotIndex >= menu.slots.size()) {
			return;
		}

		ItemStack clicked = menu.getSlot(slotIndex).getItem();
		ItemStack carried = menu.getCarried();
		if (!QuantumShardStacking.canCombine(menu.getSlot(slotIndex), clicked, carried)) {
			return;
		}

		QuantumGroupReference clickedReference = QuantumGroupReference.fromItem(clicked).orElse(null);
		QuantumGroupReference carriedReference = QuantumGroupReference.fromItem(carried).orElse(null);
		if (clickedReference == null || carriedReference == null) {
			return;
		}

		QuantumGroupStore store = QuantumGroupStore.get(serverPlayer.level().getServer());
		// Both ids are resolved to canonical ids, so two stacks whose stored ids differ but
		// resolve to one group count as the same group.
		UUID clickedId = store.canonicalId(clickedReference.groupId());
		UUID carriedId = store.canonicalId(carriedReference.groupId());
		// The normal click is not cancelled here, so vanilla still performs the pickup or merge
		// after the ids are brought up to date.
		if (clickedId.equals(carriedId)) {
			canonicalize(clicked, clickedReference, clickedId, serverPlayer);
			canonicalize(carried, carriedReference, clickedId, serverPlayer);
			return;
		}

		UUID groupId = QuantumEntanglementController.confirmContainer(
			serverPlayer,
			menu.containerId,
			slotIndex,
			clicked,
			carried);
		// A null result means entanglement was not confirmed, and the click proceeds as a normal
		// one.
		if (groupId == null) {
			return;
		}

		QuantumGroupReference groupReference = new QuantumGroupReference(groupId);
		// Both stacks get the new reference before combine, so the merged stack carries the
		// confirmed group id.
		groupReference.saveToItem(clicked);
		groupReference.saveToItem(carried);
		QuantumShardStacking.combine(menu, slotIndex);
		QuantumShardInventoryController.scan(serverPlayer.level(), menu.getSlot(slotIndex).container);
		QuantumShardInventoryController.scan(serverPlayer.level(), serverPlayer.getInventory());
		// Cancelling prevents vanilla from moving the same stacks a second time.
		callbackInfo.cancel();
	}

	private static void canonicalize(
		ItemStack stack,
		QuantumGroupReference reference,
		UUID canonicalId,
		ServerPlayer player) {
		if (!reference.groupId().equals(canonicalId)) {
			new QuantumGroupReference(canonicalId).saveToItem(stack);
		}
	}

	@Inject(method = "clicked", at = @At("TAIL"))
	private void quantumShards$trackEntangledStack(
		int slotIndex,
		int button,
		ContainerInput input,
		Player player,
		CallbackInfo callbackInfo) {
		if (!(player instanceof ServerPlayer serverPlayer) || slotIndex < 0) {
			return;
		}
		AbstractContainerMenu menu = (AbstractContainerMenu) (Object) this;
		if (slotIndex >= menu.slots.size()) {
			return;
		}
		ItemStack clicked = menu.getSlot(slotIndex).getItem();
		ItemStack carried = menu.getCarried();
		// Clicks that involve no referenced stack skip the rescans.
		if (QuantumGroupReference.fromItem(clicked).isEmpty()
			&& QuantumGroupReference.fromItem(carried).isEmpty()) {
			return;
		}
		QuantumShardInventoryController.scan(serverPlayer.level(), menu.getSlot(slotIndex).container);
		QuantumShardInventoryController.scan(serverPlayer.level(), serverPlayer.getInventory());
	}
}
