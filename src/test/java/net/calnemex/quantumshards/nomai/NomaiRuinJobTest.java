/*
 * Loads the shipped nomai_ruin structure JSON, gives each of its templates the same small layout,
 * finds a generation point in chunk (0, 0) and places the resulting pieces into the overworld. The
 * 5 by 5 area around the chunk's middle is then scanned. No marker block may remain, the chest
 * must hold a two-item seed stack whose first placement is the chest itself, a read-only text
 * panel must exist, and so must a shard. After one tick the shard's group must exist in
 * QuantumGroupStore with the same five arrangements the chest seed holds.
 */
package net.calnemex.quantumshards.nomai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.IntStream;

import host.Host;
import net.calnemex.quantumshards.QuantumShards;
import net.calnemex.quantumshards.block.custom.NomaiTextBlock;
import net.calnemex.quantumshards.block.entity.NomaiTextBlockEntity;
import net.calnemex.quantumshards.block.entity.QuantumShardBlockEntity;
import net.calnemex.quantumshards.logic.group.QuantumGroupStore;
import net.calnemex.quantumshards.logic.group.QuantumStructureSeed;
import net.calnemex.quantumshards.worldgen.NomaiRuinStructure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import org.junit.jupiter.api.Test;

/**
 * The shipped nomai_ruin structure finds a surface point and places its template through
 * QuantumRuinProcessor: markers become seeded shards, the red chest marker a seeded shard stack, the
 * text read-only, the anchor air; after a tick the shard's group exists.
 */
class NomaiRuinJobTest {
    @Test
    void ruinPlacesSeededShardsLockedTextAndNoMarkers() throws Exception {
        Host host = Host.startFabric();
        ServerLevel level = host.server.overworld();
        Structure ruin;
        // The JSON is read from the classpath, and try-with-resources closes the reader once
        // parsing is done.
        try (Reader json = new InputStreamReader(ClassLoader.getSystemResourceAsStream(
                "data/quantumshards/worldgen/structure/nomai_ruin.json"), StandardCharsets.UTF_8)) {
            // getOrThrow fails the test if the JSON does not decode as a structure.
            ruin = Structure.DIRECT_CODEC.parse(JsonOps.INSTANCE, new JsonParser().parse(json)).getOrThrow();
        }
        // A fresh, empty template manager lets the test decide every template's contents.
        StructureTemplateManager templates = new StructureTemplateManager();
        // Each template id the structure names gets the same 3 by 1 by 3 block list, so the layout
        // is known whichever template is picked; assertInstanceOf fails if the structure is of
        // another type.
        for (Identifier id : assertInstanceOf(NomaiRuinStructure.class, ruin).templates()) {
            templates.getOrCreate(id).setBlocks(new Vec3i(3, 1, 3), template());
        }
        // One seeded source drives both the point search and postProcess.
        RandomSource random = RandomSource.create(7L);
        // orElseThrow fails the test if no valid surface point is found in the chunk.
        Structure.GenerationStub stub = ruin.findValidGenerationPoint(new Structure.GenerationContext(
                level.getChunkSource().getGenerator(), level.getChunkSource().randomState(), templates, random,
                new ChunkPos(0, 0), level)).orElseThrow();
        // Each piece is post-processed into the live level at the stub's position, and the
        // template processor runs here.
        stub.getPiecesBuilder().build().pieces().forEach(piece -> piece.postProcess(level, random, stub.position()));
        // The 3x3 template is centred on the chunk's middle (8, 8), standing on the surface at y 0.
        List<BlockPos> found = IntStream.range(0, 25).mapToObj(i -> new BlockPos(6 + i / 5, 0, 6 + i % 5)).toList();

        // The surface of this world is at y 0.
        assertEquals(0, stub.position().getY());
        // None of the anchor or marker block types may remain at any of the 25 positions.
        assertFalse(found.stream().anyMatch(pos -> level.getBlockState(pos).is(Blocks.BIRCH_PLANKS)
                || level.getBlockState(pos).is(Blocks.GLAZED_TERRACOTTA.blue())
                || level.getBlockState(pos).is(Blocks.GLAZED_TERRACOTTA.black())));
        BlockPos chestPos = found.stream().filter(pos -> level.getBlockState(pos).is(Blocks.CHEST)).findFirst().orElseThrow();
        // Slot 3 is the slot that the template's chest tag gives the marker stack.
        ItemStack stack = ((ChestBlockEntity) level.getBlockEntity(chestPos)).getItem(3);
        // The count 2 matches the marker stack, so the replacement keeps the stack size.
        assertEquals(2, stack.getCount());
        QuantumStructureSeed chestSeed = QuantumStructureSeed.fromItem(stack).orElseThrow();
        assertEquals(5, chestSeed.arrangements().size());
        // The seed's first placement points back at the chest it was found in.
        assertEquals(chestPos, chestSeed.arrangements().getFirst().placements().getFirst().position());
        // At least one panel must be read-only; the template placed it as an ordinary text block.
        assertTrue(found.stream().map(level::getBlockEntity).anyMatch(entity ->
                entity instanceof NomaiTextBlockEntity text && text.isReadOnly()));
        QuantumShardBlockEntity shard = found.stream().map(level::getBlockEntity)
                .filter(QuantumShardBlockEntity.class::isInstance).map(QuantumShardBlockEntity.class::cast)
                .findFirst().orElseThrow();

        // The group is only looked up after a tick, which the job description ties to the group's
        // existence.
        host.tick(1);
        // Five arrangements, the same number the chest seed holds.
        assertEquals(5, QuantumGroupStore.get(host.server).find(shard.groupId().orElseThrow())
                .orElseThrow().arrangementCount());
        host.stop();
    }

    /** A birch anchor, a blue and a black marker, a chest with a red marker stack and a text panel. */
    private static List<StructureBlockInfo> template() {
        // Written in the item form a chest loads from its Items list: slot 3, red glazed
        // terracotta, count 2.
        CompoundTag marker = new CompoundTag();
        marker.putByte("Slot", (byte) 3);
        marker.put("id", StringTag.valueOf("minecraft:red_glazed_terracotta"));
        marker.put("count", IntTag.valueOf(2));
        ListTag items = new ListTag();
        items.add(marker);
        CompoundTag chest = new CompoundTag();
        chest.put("Items", items);
        // Positions not listed here are empty in the template: the chest is at (0, 0, 2) and the
        // panel at (2, 0, 2) faces up.
        return List.of(
                new StructureBlockInfo(new BlockPos(0, 0, 0), Blocks.BIRCH_PLANKS.defaultBlockState(), null),
                new StructureBlockInfo(new BlockPos(1, 0, 0), Blocks.GLAZED_TERRACOTTA.blue().defaultBlockState(), null),
                new StructureBlockInfo(new BlockPos(2, 0, 0), Blocks.GLAZED_TERRACOTTA.black().defaultBlockState(), null),
                new StructureBlockInfo(new BlockPos(0, 0, 2), Blocks.CHEST.defaultBlockState(), chest),
                new StructureBlockInfo(new BlockPos(2, 0, 2), BuiltInRegistries.BLOCK.getValue(QuantumShards.id("nomai_text"))
                        .defaultBlockState().setValue(NomaiTextBlock.FACE, Direction.UP), null));
    }
}
