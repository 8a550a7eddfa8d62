/*
 * Adds a dormant flag to item entity render states, read and set through
 * DormantItemRenderStateAccess.
 */
package net.calnemex.quantumshards.mixin.client;

import net.calnemex.quantumshards.client.DormantItemRenderStateAccess;
import net.minecraft.client.renderer.entity.state.ItemEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(ItemEntityRenderState.class)
public abstract class ItemEntityRenderStateMixin implements DormantItemRenderStateAccess {
    /**
     * Starts false and holds whatever value was last set.
     */
    private boolean quantumShards$dormant;

    @Override
    public boolean quantumShards$isDormant() {
        return quantumShards$dormant;
    }

    @Override
    public void quantumShards$setDormant(boolean dormant) {
        quantumShards$dormant = dormant;
    }
}
