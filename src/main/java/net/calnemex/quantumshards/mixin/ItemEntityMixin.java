/*
 * Gives item entities a synced dormant flag that is saved only while true. A dormant item skips
 * its whole normal tick and has only its dormant state maintained; any other item runs the shard
 * item controller after the normal tick. The item count is recorded before a player touches the
 * item, so that a pickup, whole or partial, triggers a rescan of that player's inventory.
 */
package net.calnemex.quantumshards.mixin;

import net.calnemex.quantumshards.logic.DormantItemEntityAccess;
import net.calnemex.quantumshards.logic.QuantumShardInventoryController;
import net.calnemex.quantumshards.logic.QuantumShardItemEntities;
import net.calnemex.quantumshards.logic.QuantumShardItemEntityController;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemEntity.class)
public abstract class ItemEntityMixin implements DormantItemEntityAccess {
	@Unique private static final String quantumShards$DORMANT_KEY = "quantumshards_dormant";
	/**
	 * This id has to be defined in defineSynchedData below; otherwise get and set on the entity
	 * data would fail.
	 */
	@Unique private static final EntityDataAccessor<Boolean> quantumShards$DORMANT =
		SynchedEntityData.defineId(ItemEntity.class, EntityDataSerializers.BOOLEAN);
	/**
	 * This is written at the start of playerTouch and read at its end within the same call.
	 */
	@Unique private int quantumShards$countBeforePickup;

	@Override
	public boolean quantumShards$isDormant() {
		return ((ItemEntity) (Object) this).getEntityData().get(quantumShards$DORMANT);
	}

	@Override
	public void quantumShards$setDormant(boolean dormant) {
		((ItemEntity) (Object) this).getEntityData().set(quantumShards$DORMANT, dormant);
	}

	@Inject(method = "defineSynchedData", at = @At("TAIL"))
	private void quantumShards$defineDormant(SynchedEntityData.Builder entityData, CallbackInfo callbackInfo) {
		entityData.define(quantumShards$DORMANT, false);
	}

	@Inject(method = "tick", at = @At("HEAD"), cancellable = true)
	private void quantumShards$holdDormant(CallbackInfo callbackInfo) {
		ItemEntity item = (ItemEntity) (Object) this;
		// Cancelling at the start also skips the end-of-tick controller hook, so dormant items
		// never reach the controller tick.
		if (QuantumShardItemEntities.isDormant(item)) {
			QuantumShardItemEntities.maintainDormant(item);
			callbackInfo.cancel();
		}
	}

	@Inject(method = "tick", at = @At("TAIL"))
	private void quantumShards$tick(CallbackInfo callbackInfo) {
		QuantumShardItemEntityController.tick((ItemEntity) (Object) this);
	}

	@Inject(method = "playerTouch", at = @At("HEAD"))
	private void quantumShards$capturePickupCount(Player player, CallbackInfo callbackInfo) {
		quantumShards$countBeforePickup = ((ItemEntity) (Object) this).getItem().getCount();
	}

	@Inject(method = "playerTouch", at = @At("TAIL"))
	private void quantumShards$trackSuccessfulPickup(Player player, CallbackInfo callbackInfo) {
		ItemEntity item = (ItemEntity) (Object) this;
		// A pickup counts as successful when the entity was removed because the whole stack was
		// taken, or when its count dropped. For example, a count of 16 before and 10 after
		// triggers the scan.
		if (player.level() instanceof ServerLevel level
			&& (item.isRemoved() || item.getItem().getCount() < quantumShards$countBeforePickup)) {
			QuantumShardInventoryController.scan(level, player.getInventory());
		}
	}

	@Inject(method = "addAdditionalSaveData", at = @At("TAIL"))
	private void quantumShards$saveDormant(ValueOutput output, CallbackInfo callbackInfo) {
		// Only true is written, so saves of items that are not dormant gain no key.
		if (quantumShards$isDormant()) {
			output.putBoolean(quantumShards$DORMANT_KEY, true);
		}
	}

	@Inject(method = "readAdditionalSaveData", at = @At("TAIL"))
	private void quantumShards$loadDormant(ValueInput input, CallbackInfo callbackInfo) {
		// A missing key loads as not dormant.
		quantumShards$setDormant(input.getBooleanOr(quantumShards$DORMANT_KEY, false));
		if (quantumShards$isDormant()) {
			QuantumShardItemEntities.maintainDormant((ItemEntity) (Object) this);
		}
	}
}
