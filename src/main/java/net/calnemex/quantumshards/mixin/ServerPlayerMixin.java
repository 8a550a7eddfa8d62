/*
 * Notifies the shard inventory controller with the player and the menu at the start of initMenu,
 * before the player's own menu setup runs.
 */
package net.calnemex.quantumshards.mixin;

import net.calnemex.quantumshards.logic.QuantumShardInventoryController;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerPlayer.class)
public abstract class ServerPlayerMixin {
	@Inject(method = "initMenu", at = @At("HEAD"))
	private void quantumShards$menuOpened(AbstractContainerMenu menu, CallbackInfo callbackInfo) {
		QuantumShardInventoryController.menuOpened((ServerPlayer) (Object) this, menu);
	}
}
