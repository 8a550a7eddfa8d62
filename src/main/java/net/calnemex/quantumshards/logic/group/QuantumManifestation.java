/*
 * Pairs one placement of a shard group with the world object that currently embodies it. An
 * instance is live, holding an owner, or deferred, holding none; activate and defer switch between
 * these states, while rekey and resize change the key and count in place. Owners other than
 * resolved inventory slots are held through a WeakReference, so live() can return null once such
 * an owner is collected.
 */
package net.calnemex.quantumshards.logic.group;

import java.lang.ref.WeakReference;

import net.calnemex.quantumshards.logic.QuantumShardDestination;
import net.calnemex.quantumshards.logic.QuantumShardInventoryLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public final class QuantumManifestation {
    private QuantumManifestationKey key;
    private QuantumPlacement placement;
    private Object live;
    private boolean weak;
    private boolean deferred;

    private QuantumManifestation(QuantumManifestationKey key, QuantumPlacement placement, Object live, boolean weak, boolean deferred) {
        this.key = key;
        this.placement = placement;
        this.live = live;
        this.weak = weak;
        this.deferred = deferred;
    }

    static QuantumManifestation live(QuantumManifestationKey key, QuantumPlacement placement, Object owner) {
        QuantumManifestation manifestation = new QuantumManifestation(key, placement, null, false, false);
        manifestation.setLive(owner);
        return manifestation;
    }

    /**
     * Starts without an owner and with the deferred flag set, so live() returns null until
     * activate is called.
     */
    static QuantumManifestation deferred(QuantumManifestationKey key, QuantumPlacement placement) {
        return new QuantumManifestation(key, placement, null, false, true);
    }

    public QuantumManifestationKey key() { return key; }

    public int count() { return placement.count(); }

    public ResourceKey<Level> dimension() { return placement.dimension(); }

    public QuantumShardDestination destination() { return placement.destination(); }

    public int inventorySlot() { return placement.inventorySlot(); }

    public boolean confirmed() { return placement.confirmed(); }

    /**
     * Unwraps the weak reference when one is held; the result is null after collection or while
     * deferred.
     */
    public Object live() { return weak && live instanceof WeakReference<?> reference ? reference.get() : live; }

    QuantumPlacement placement() { return placement; }

    boolean deferred() { return deferred; }

    /**
     * The stored placement is always marked confirmed: an unconfirmed replacement is copied with
     * its count, dimension, destination and slot kept and confirmed set to true.
     */
    void activate(QuantumPlacement replacement, Object owner) {
        placement = replacement.confirmed() ? replacement : new QuantumPlacement(replacement.count(), replacement.dimension(), replacement.destination(), replacement.inventorySlot(), true);
        deferred = false;
        setLive(owner);
    }

    void defer() {
        live = null;
        weak = false;
        deferred = true;
    }

    void rekey(QuantumManifestationKey replacement) { key = replacement; }

    void resize(int count) { placement = placement.withCount(count); }

    /**
     * For two item destinations, positions are compared only by chunk: (1.5, 64, 2.0) and (15.9,
     * 70, 0.3) both fall in chunk (0, 0) and match if everything else is equal; any other pair
     * needs full placement equality.
     */
    boolean matchesSnapshot(QuantumPlacement other) {
        if (placement.destination() instanceof QuantumShardDestination.Item first
                && other.destination() instanceof QuantumShardDestination.Item second) {
            return placement.count() == other.count()
                    && placement.dimension().equals(other.dimension())
                    && first.entityUuid().equals(second.entityUuid())
                    && ChunkPos.pack(BlockPos.containing(first.position()))
                        == ChunkPos.pack(BlockPos.containing(second.position()))
                    && placement.inventorySlot() == other.inventorySlot()
                    && placement.confirmed() == other.confirmed();
        }
        return placement.equals(other);
    }

    /**
     * Looser than matchesSnapshot: count and confirmation are ignored, and slots are compared only
     * when both are non-negative, so a negative slot on either side matches any slot.
     */
    boolean matches(QuantumPlacement other) {
        if (!placement.dimension().equals(other.dimension())
                || other.inventorySlot() >= 0 && placement.inventorySlot() >= 0
                && other.inventorySlot() != placement.inventorySlot()) {
            return false;
        }
        if (placement.destination() instanceof QuantumShardDestination.Item first
                && other.destination() instanceof QuantumShardDestination.Item second) {
            // Item destinations match by entity UUID alone, whatever their positions.
            return first.entityUuid().equals(second.entityUuid());
        }
        return placement.destination().equals(other.destination());
    }

    // Resolved inventory slots are held strongly; every other owner only weakly.
    private void setLive(Object owner) {
        weak = !(owner instanceof QuantumShardInventoryLocation.ResolvedSlot);
        live = weak ? new WeakReference<>(owner) : owner;
    }
}
