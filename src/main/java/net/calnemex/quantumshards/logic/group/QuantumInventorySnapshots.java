/*
 * Keeps a saved, per-inventory record of how many shards each slot can hold, and uses it to judge
 * whether an arrangement fits into inventories that are not loaded. update measures a resolved
 * inventory's slots into a list of capacities, largest first, keyed by dimension and location, and
 * marks the data dirty only when that list changes. canReserve gathers the stacks a target
 * arrangement places in each inventory, plus those other groups' active arrangements place there.
 * It accepts loaded inventories outright and checks each unloaded one against its recorded
 * capacities.
 */
package net.calnemex.quantumshards.logic.group;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.calnemex.quantumshards.QuantumShards;
import net.calnemex.quantumshards.logic.QuantumShardDestination;
import net.calnemex.quantumshards.logic.QuantumShardInventoryLocation;
import net.calnemex.quantumshards.logic.QuantumShardLimits;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class QuantumInventorySnapshots extends SavedData {
    private static final Codec<Address> ADDRESS_CODEC = RecordCodecBuilder.create(instance -> instance.group(
        ResourceKey.codec(Registries.DIMENSION).fieldOf("dimension").forGetter(Address::dimension),
        QuantumShardInventoryLocation.CODEC.fieldOf("location").forGetter(Address::location)
    ).apply(instance, Address::new));
    private static final Codec<Entry> ENTRY_CODEC = RecordCodecBuilder.create(instance -> instance.group(
        ADDRESS_CODEC.fieldOf("address").forGetter(Entry::address),
        Codec.INT.listOf().fieldOf("capacities").forGetter(Entry::capacities)
    ).apply(instance, Entry::new));
    /**
     * Saved as a plain list of address and capacity entries; encoding rebuilds entries from the
     * map, so capacities pass through the Entry filter on both load and save.
     */
    private static final Codec<QuantumInventorySnapshots> CODEC = ENTRY_CODEC.listOf().xmap(
        QuantumInventorySnapshots::new,
        snapshots -> snapshots.capacities.entrySet().stream()
            .map(entry -> new Entry(entry.getKey(), entry.getValue()))
            .toList()
    );
    private static final SavedDataType<QuantumInventorySnapshots> TYPE = new SavedDataType<>(
        QuantumShards.id("quantum_inventory_snapshots"),
        QuantumInventorySnapshots::new,
        CODEC,
        DataFixTypes.SAVED_DATA_COMMAND_STORAGE
    );

    /**
     * Slot capacities per inventory address; lists written by update are immutable and sorted
     * largest first.
     */
    private final Map<Address, List<Integer>> capacities = new HashMap<>();

    public QuantumInventorySnapshots() {}

    private QuantumInventorySnapshots(List<Entry> entries) {
        entries.forEach(entry -> capacities.put(entry.address, entry.capacities));
    }

    public static QuantumInventorySnapshots get(MinecraftServer server) {
        return server.getDataStorage().computeIfAbsent(TYPE);
    }

    public void update(
        ServerLevel level,
        QuantumShardInventoryLocation location,
        QuantumShardInventoryLocation.Resolved resolved,
        ItemStack template
    ) {
        List<Integer> available = new ArrayList<>();
        // A single shard first tests whether an empty slot accepts the item at all, before its
        // count limit is searched.
        ItemStack single = template.copyWithCount(1);
        for (Container container : resolved.containers()) {
            for (int slotIndex = 0; slotIndex < container.getContainerSize(); slotIndex++) {
                QuantumShardInventoryLocation.ResolvedSlot slot =
                    new QuantumShardInventoryLocation.ResolvedSlot(container, slotIndex);
                ItemStack present = container.getItem(slotIndex);
                if (!present.isEmpty()) {
                    // Occupied slots only count when they already hold a shard.
                    if (QuantumGroupReference.fromItem(present).isPresent()) {
                        // An existing shard stack counts as a slot of its current size, capped at
                        // MAX_STACK_SIZE.
                        available.add(Math.min(QuantumShardLimits.MAX_STACK_SIZE, present.getCount()));
                    }
                    continue;
                }
                if (!slot.canAccept(single)) {
                    continue;
                }
                // Binary search for the largest count the slot accepts, assuming acceptance
                // shrinks monotonically as the count grows.
                int low = 1;
                // The search range runs from 1 to the smaller of the shard limit and the item's
                // own stack limit.
                int high = Math.min(QuantumShardLimits.MAX_STACK_SIZE, template.getMaxStackSize());
                while (low < high) {
                    // The midpoint rounds up, since + binds tighter than >>>, so setting low to
                    // middle always shrinks the range. With a range of 1 to 16 and a slot
                    // accepting up to 4: 9 fails (high 8), 5 fails (high 4), 3 passes (low 3), 4
                    // passes (low 4), and 4 is recorded.
                    int middle = low + high + 1 >>> 1;
                    if (slot.canAccept(template.copyWithCount(middle))) {
                        low = middle;
                    } else {
                        high = middle - 1;
                    }
                }
                available.add(low);
            }
        }
        // Sorting largest first lets fits, which takes the first slot large enough, use the
        // largest free slot.
        available.sort(Comparator.reverseOrder());
        Address address = new Address(level.dimension(), location);
        List<Integer> frozen = List.copyOf(available);
        // put returns the previous list, and setDirty runs whenever it differs, including when the
        // address had no record yet.
        if (!frozen.equals(capacities.put(address, frozen))) {
            setDirty();
        }
    }

    /**
     * Loaded inventory destinations are accepted; unloaded ones are checked against the last
     * recorded capacities. Several destinations in the same container must fit together, not
     * independently.
     */
    public boolean canReserve(
        MinecraftServer server,
        UUID movingGroup,
        QuantumArrangement target
    ) {
        // Demand maps each targeted inventory address to the counts of the stacks placed there; an
        // arrangement with no inventory placements passes at once.
        Map<Address, List<Integer>> demand = new HashMap<>();
        addDemand(demand, target);
        if (demand.isEmpty()) {
            return true;
        }
        Set<Address> targetAddresses = Set.copyOf(demand.keySet());
        // Other groups' active arrangements also claim space in the targeted inventories.
        for (QuantumGroup group : QuantumGroupStore.get(server).groups()) {
            // The moving group's own active arrangement is left out, so space it already occupies
            // stays available for its move.
            if (!group.id().equals(movingGroup)) {
                addDemand(demand, group.active(), targetAddresses);
            }
        }
        for (Map.Entry<Address, List<Integer>> entry : demand.entrySet()) {
            // A missing level or an unresolvable location makes the address count as unloaded; an
            // unloaded address with no recorded capacities is refused.
            ServerLevel level = server.getLevel(entry.getKey().dimension);
            if (level != null && entry.getKey().location.resolve(level).isPresent()) {
                continue;
            }
            List<Integer> available = capacities.get(entry.getKey());
            if (available == null || !fits(available, entry.getValue())) {
                return false;
            }
        }
        return true;
    }

    private static void addDemand(
        Map<Address, List<Integer>> demand,
        QuantumArrangement arrangement
    ) {
        addDemand(demand, arrangement, null);
    }

    /**
     * With a null included set every inventory placement is added; otherwise only placements at
     * listed addresses are. Each placement adds one stack of its count.
     */
    private static void addDemand(
        Map<Address, List<Integer>> demand,
        QuantumArrangement arrangement,
        Set<Address> included
    ) {
        for (QuantumPlacement placement : arrangement.placements()) {
            if (placement.destination() instanceof QuantumShardDestination.Inventory inventory) {
                Address address = new Address(placement.dimension(), inventory.location());
                if (included != null && !included.contains(address)) {
                    continue;
                }
                demand.computeIfAbsent(address, ignored -> new ArrayList<>()).add(placement.count());
            }
        }
    }

    /**
     * Greedy match: each requested stack, largest first, takes the first recorded slot that holds
     * it, and each slot serves one stack. With capacities [8, 4, 1] and requests [3, 5], 5 takes 8
     * and 3 takes 4, so they fit. Requests [5, 5] fail because once 8 is used, no slot holds 5.
     */
    private static boolean fits(List<Integer> capacities, List<Integer> requested) {
        List<Integer> slots = new ArrayList<>(capacities);
        List<Integer> stacks = requested.stream().sorted(Comparator.reverseOrder()).toList();
        for (int stack : stacks) {
            int selected = -1;
            for (int index = 0; index < slots.size(); index++) {
                if (slots.get(index) >= stack) {
                    selected = index;
                    break;
                }
            }
            if (selected < 0) {
                return false;
            }
            slots.remove(selected);
        }
        return true;
    }

    private record Address(ResourceKey<Level> dimension, QuantumShardInventoryLocation location) {}

    private record Entry(Address address, List<Integer> capacities) {
        /**
         * Capacities outside 1 to MAX_STACK_SIZE are dropped here, so out-of-range saved values
         * are not kept in the map.
         */
        private Entry {
            capacities = capacities.stream()
                .filter(capacity -> capacity > 0 && capacity <= QuantumShardLimits.MAX_STACK_SIZE)
                .toList();
        }
    }
}
