/*
 * Follows one shard through breaking, tracking, going dormant and being picked up, on a real
 * server. The player places a shard and breaks it in survival; the dropped item keeps the group id
 * and, after some ticks, becomes the group's active placement. Two snapshots, seen and then not
 * seen, make the group move to a block, which leaves the dropped item dormant; this is checked
 * through its saved tag, its pickup and its age. Breaking the new block and touching the second
 * drop then puts the group into the player's inventory.
 */
package net.calnemex.quantumshards.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import host.Host;
import net.calnemex.quantumshards.block.entity.QuantumShardBlockEntity;
import net.calnemex.quantumshards.item.QuantumShardStacks;
import net.calnemex.quantumshards.logic.DormantItemEntityAccess;
import net.calnemex.quantumshards.logic.QuantumShardDestination;
import net.calnemex.quantumshards.logic.QuantumShardInventoryLocation;
import net.calnemex.quantumshards.logic.group.QuantumGroup;
import net.calnemex.quantumshards.logic.group.QuantumGroupReference;
import net.calnemex.quantumshards.logic.group.QuantumGroupStore;
import net.calnemex.quantumshards.network.VisibilitySnapshotPayload;
import net.calnemex.quantumshards.network.VisibilitySnapshotPayload.ShardLocator;
import net.calnemex.quantumshards.network.VisibilitySnapshotPayload.ShardObservation;
import net.fabricmc.fabric.impl.networking.ServerNetworkingImpl;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * A broken shard drops an item that keeps its group and is tracked as the placement; once the
 * group moves away unseen the item turns dormant; picking a shard item up registers it in the inventory.
 */
class ShardDropJobTest {
    @Test
    void brokenShardDropsTrackedItemThatTurnsDormantWhenTheGroupMoves() {
        Host host = Host.startFabric();
        BlockPos floor = new BlockPos(2, -1, 2);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, QuantumShardStacks.create());
        host.player.gameMode.useItemOn(host.player, host.server.overworld(), host.player.getMainHandItem(),
                InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false));
        host.tick(1);
        // The group id of the placed shard, used to follow the group through each step.
        UUID id = ((QuantumShardBlockEntity) host.server.overworld().getBlockEntity(floor.above()))
                .groupId().orElseThrow();

        ItemEntity dropped = breakShard(host, floor.above());
        assertEquals(id, QuantumGroupReference.fromItem(dropped.getItem()).orElseThrow().groupId());
        // Eleven ticks outlast the ten-tick pickup delay of a block drop, and the assertion below
        // shows the item entity was recorded as the placement by then.
        host.tick(11);
        QuantumGroup tracked = QuantumGroupStore.get(host.server).find(id).orElseThrow();
        assertEquals(dropped.getUUID(),
                ((QuantumShardDestination.Item) tracked.active().placements().getFirst().destination()).entityUuid());

        // Sequence 1 reports the group as seen and sequence 2 as not seen; each one is handled on
        // the tick that follows it.
        report(host, tracked, 1, 0b00001);
        host.tick(1);
        report(host, tracked, 2, 0);
        host.tick(1);

        QuantumGroup moved = QuantumGroupStore.get(host.server).find(id).orElseThrow();
        // The active placement is now a block, and the cast fails if the group stayed on the item.
        BlockPos target = ((QuantumShardDestination.Block) moved.active().placements().getFirst().destination())
                .position();
        assertInstanceOf(QuantumShardBlockEntity.class, host.server.overworld().getBlockEntity(target));
        // The hidden copy is dormant: invisible, flag saved, no pickup, and its tick (age) is skipped.
        assertTrue(((DormantItemEntityAccess) dropped).quantumShards$isDormant());
        assertTrue(dropped.isInvisible());
        // saved() writes the entity in its stored form, so these reads check what is persisted and
        // not only fields in memory.
        assertTrue(saved(dropped).getBooleanOr("quantumshards_dormant", false));
        // Age is read from the saved tag, with -1 returned if the key is missing.
        int age = saved(dropped).getIntOr("Age", -1);
        // Touching the dormant item must not pick it up: isRemoved stays false, and Age after five
        // ticks equals the value before them.
        dropped.playerTouch(host.player);
        host.tick(5);
        assertFalse(dropped.isRemoved());
        assertEquals(age, saved(dropped).getIntOr("Age", -1));

        // Picking up a shard item rescans the inventory, so the group is then held there.
        ItemEntity second = breakShard(host, target);
        host.tick(11);
        second.playerTouch(host.player);
        assertTrue(second.isRemoved());
        // One tick after the pickup is enough for the group's placement to point at the player's
        // inventory.
        host.tick(1);
        QuantumShardDestination held = QuantumGroupStore.get(host.server).find(id).orElseThrow()
                .active().placements().getFirst().destination();
        assertInstanceOf(QuantumShardInventoryLocation.PlayerInventory.class,
                assertInstanceOf(QuantumShardDestination.Inventory.class, held).location());
        host.stop();
    }

    /**
     * Breaks the block at pos as the player and returns the first item entity that is not dormant,
     * or throws AssertionError if there is none.
     */
    private static ItemEntity breakShard(Host host, BlockPos pos) {
        host.player.gameMode.destroyBlock(pos);
        for (Entity entity : host.server.overworld().getAllEntities()) {
            if (entity instanceof ItemEntity item && !((DormantItemEntityAccess) item).quantumShards$isDormant()) {
                return item;
            }
        }
        throw new AssertionError("no item dropped");
    }

    /**
     * Serializes the item without its type id into a CompoundTag and discards any problems
     * reported while writing.
     */
    private static CompoundTag saved(ItemEntity item) {
        TagValueOutput output = TagValueOutput.createWithoutContext(ProblemReporter.DISCARDING);
        item.saveWithoutId(output);
        return output.buildResult();
    }

    /**
     * Reports the group by its id with the revision held in the group passed in, so a snapshot
     * taken before a move carries the older revision; no tick runs here.
     */
    private static void report(Host host, QuantumGroup group, long sequence, int visible) {
        ServerNetworkingImpl.receiveFromClient(host.player, new VisibilitySnapshotPayload(sequence, false, List.of(
                new ShardObservation(new ShardLocator.Group(group.id()), group.id(), group.revision(),
                        0b11111, visible, List.of()))));
    }
}
