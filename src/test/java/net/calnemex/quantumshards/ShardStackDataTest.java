package net.calnemex.quantumshards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import host.Host;
import net.calnemex.quantumshards.item.QuantumShardStacks;
import net.calnemex.quantumshards.logic.group.QuantumGroupReference;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ShardStackDataTest {
    @BeforeAll
    static void start() {
        Host.loadFabric();
    }

    @Test
    void groupReferenceSurvivesTheItemStackCodec() {
        UUID group = UUID.randomUUID();
        ItemStack stack = QuantumShardStacks.create(group, 3);

        Tag saved = ItemStack.CODEC.encodeStart(NbtOps.INSTANCE, stack).getOrThrow();
        ItemStack loaded = ItemStack.CODEC.parse(NbtOps.INSTANCE, saved).getOrThrow();

        assertEquals(3, loaded.getCount());
        assertTrue(loaded.is(QuantumShardStacks.block().asItem()));
        assertEquals(group, QuantumGroupReference.fromItem(loaded).orElseThrow().groupId());
    }
}
