/*
 * Creates a solo group whose home is the player's inventory, then in creative places one shard
 * stack tied to it and one ungrouped stack, and checks what stays in the hand: the grouped stack
 * must be used up and the ungrouped one left at its count.
 */
package net.calnemex.quantumshards.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import host.Host;
import net.calnemex.quantumshards.block.entity.QuantumShardBlockEntity;
import net.calnemex.quantumshards.item.QuantumShardStacks;
import net.calnemex.quantumshards.logic.QuantumShardDestination;
import net.calnemex.quantumshards.logic.QuantumShardInventoryLocation;
import net.calnemex.quantumshards.logic.group.QuantumGroupStore;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** In creative, placing a grouped shard uses the stack up; placing an ungrouped one does not. */
class CreativeConsumptionJobTest {
    @Test
    void creativePlacementConsumesOnlyGroupedShards() {
        Host host = Host.startFabric();
        ServerPlayer player = host.player;
        player.setGameMode(GameType.CREATIVE);
        // The solo group's home is the player's inventory, with no further destinations, and only
        // its id is kept.
        UUID groupId = QuantumGroupStore.get(host.server).createSolo(host.server.overworld(),
                new QuantumShardDestination.Inventory(
                        new QuantumShardInventoryLocation.PlayerInventory(player.getUUID())), List.of()).id();

        ItemStack grouped = place(host, QuantumShardStacks.create(groupId, 1), new BlockPos(2, -1, 2));
        // A separate floor two blocks over keeps the two placements apart.
        ItemStack plain = place(host, QuantumShardStacks.create(1), new BlockPos(4, -1, 2));

        // The grouped stack of one is used up even though creative normally keeps stacks.
        assertTrue(grouped.isEmpty());
        // The ungrouped stack keeps its single item, as creative normally does.
        assertEquals(1, plain.getCount());
        host.stop();
    }

    /** Places the stack from the main hand on top of floor and returns what is left in the hand. */
    private static ItemStack place(Host host, ItemStack stack, BlockPos floor) {
        host.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The hit is the top face of floor, so the shard lands at floor.above().
        host.player.gameMode.useItemOn(host.player, host.server.overworld(), stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false));
        // A shard must exist above the floor, so an unchanged hand means the stack was kept, not
        // that placement failed.
        assertInstanceOf(QuantumShardBlockEntity.class, host.server.overworld().getBlockEntity(floor.above()));
        return host.player.getMainHandItem();
    }
}
