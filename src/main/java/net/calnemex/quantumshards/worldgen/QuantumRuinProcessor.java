/*
 * Turns marker blocks and marker items in ruin templates into quantum shard placements while a
 * structure is placed. create scans a template once for blue and black glazed terracotta blocks
 * and for red glazed terracotta items inside chest blocks, caching the found positions per
 * template. It then builds groups of five arrangements and chest markers, each with a fresh random
 * id. The constructor indexes both by template-relative position. processBlock uses those indexes
 * to put a seeded shard at each arrangement-0 position, clear the other marker positions and stray
 * marker blocks, rewrite marked chest slots into seeded shard stacks, and apply the cave or
 * surface block swaps.
 */
package net.calnemex.quantumshards.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.calnemex.quantumshards.block.ModBlocks;
import net.calnemex.quantumshards.item.QuantumShardStacks;
import net.calnemex.quantumshards.logic.QuantumShardLimits;
import net.calnemex.quantumshards.logic.group.QuantumStructureSeed;
import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public final class QuantumRuinProcessor implements StructureProcessor {
    /**
     * Each arrangement holds between 1 and 1024 positions.
     */
    private static final Codec<List<BlockPos>> ARRANGEMENT_CODEC = BlockPos.CODEC.listOf(1, 1024);
    /**
     * Decoding requires exactly five arrangements, the same count the record constructor enforces.
     */
    private static final Codec<BlockMarkerGroup> BLOCK_GROUP_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            UUIDUtil.CODEC.fieldOf("group_id").forGetter(BlockMarkerGroup::groupId),
            ARRANGEMENT_CODEC.listOf(5, 5)
                    .fieldOf("arrangements").forGetter(BlockMarkerGroup::arrangements)
    ).apply(instance, BlockMarkerGroup::new));
    /**
     * The codec accepts slots 0 to 255, while findChestMarkers only produces slots up to 26.
     */
    private static final Codec<ChestMarker> CHEST_MARKER_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            UUIDUtil.CODEC.fieldOf("group_id").forGetter(ChestMarker::groupId),
            BlockPos.CODEC.fieldOf("chest_position").forGetter(ChestMarker::chestPosition),
            Codec.intRange(0, 255).fieldOf("slot").forGetter(ChestMarker::slot),
            Codec.intRange(1, QuantumShardLimits.MAX_STACK_SIZE).fieldOf("count").forGetter(ChestMarker::count)
    ).apply(instance, ChestMarker::new));
    /**
     * Absent fields decode to false and empty lists, so a processor with no markers still decodes.
     */
    public static final MapCodec<QuantumRuinProcessor> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.BOOL.optionalFieldOf("cave", false).forGetter(QuantumRuinProcessor::cave),
            BLOCK_GROUP_CODEC.listOf().optionalFieldOf("block_groups", List.of()).forGetter(QuantumRuinProcessor::blockGroups),
            CHEST_MARKER_CODEC.listOf().optionalFieldOf("chest_markers", List.of()).forGetter(QuantumRuinProcessor::chestMarkers)
    ).apply(instance, QuantumRuinProcessor::new));
    /**
     * Holds marker positions per template, so each template is scanned once; weak keys let an
     * entry go when its template is no longer reachable. All access goes through the synchronized
     * block in create.
     */
    private static final Map<StructureTemplate, MarkerSources> MARKER_CACHE = new WeakHashMap<>();
    private static final String RED_MARKER_ITEM = "minecraft:red_glazed_terracotta";
    private final boolean cave;
    private final List<BlockMarkerGroup> blockGroups;
    private final List<ChestMarker> chestMarkers;
    /**
     * Template-relative position to the group and arrangement index it first appeared in; used by
     * processBlock to decide shard or air.
     */
    private final Map<BlockPos, IndexedBlockMarker> blockMarkers;
    /**
     * One chest can carry several marked slots, so markers are grouped by chest position.
     */
    private final Map<BlockPos, List<ChestMarker>> chestMarkersByPosition;

    public QuantumRuinProcessor(boolean cave, List<BlockMarkerGroup> blockGroups, List<ChestMarker> chestMarkers) {
        this.cave = cave;
        this.blockGroups = List.copyOf(blockGroups);
        this.chestMarkers = List.copyOf(chestMarkers);
        Map<BlockPos, IndexedBlockMarker> indexedBlocks = new HashMap<>();
        for (BlockMarkerGroup group : blockGroups) {
            for (int arrangement = 0; arrangement < group.arrangements().size(); arrangement++) {
                for (BlockPos position : group.arrangements().get(arrangement)) {
                    // The first entry wins, in group order and then arrangement order. For a
                    // single marker A, soloGroup yields [A],[A],[A],[A],[A], and A stays indexed
                    // as arrangement 0, so it becomes a shard rather than air.
                    indexedBlocks.putIfAbsent(position, new IndexedBlockMarker(group, arrangement));
                }
            }
        }
        blockMarkers = Map.copyOf(indexedBlocks);
        Map<BlockPos, List<ChestMarker>> indexedChests = new HashMap<>();
        for (ChestMarker marker : chestMarkers) {
            indexedChests.computeIfAbsent(marker.chestPosition(), ignored -> new ArrayList<>()).add(marker);
        }
        // Inner lists are made immutable before the map itself is copied.
        indexedChests.replaceAll((position, markers) -> List.copyOf(markers));
        chestMarkersByPosition = Map.copyOf(indexedChests);
    }

    /**
     * Only positions are cached; group ids are random, so every call produces new group and chest
     * ids even for the same template.
     */
    public static QuantumRuinProcessor create(StructureTemplate template, boolean cave, Identifier templateId) {
        MarkerSources sources;
        synchronized (MARKER_CACHE) {
            sources = MARKER_CACHE.computeIfAbsent(template, QuantumRuinProcessor::findMarkers);
        }

        List<BlockMarkerGroup> groups = new ArrayList<>();
        // The template with path shard_ruin_5 pairs all blue and black markers into one entangled
        // group; every other template gets separate solo groups per colour.
        if (templateId.getPath().equals("shard_ruin_5")) {
            groups.add(entangledWalls(sources.blue(), sources.black(), templateId));
        } else {
            appendSoloGroups(groups, sources.blue(), cave);
            appendSoloGroups(groups, sources.black(), cave);
        }
        // Each red marker item gets its own group id, so chest shards are never grouped with block
        // shards or with each other.
        List<ChestMarker> chestMarkers = sources.chests().stream()
                .map(source -> new ChestMarker(UUID.randomUUID(), source.position(), source.slot(), source.count()))
                .toList();
        return new QuantumRuinProcessor(cave, groups, chestMarkers);
    }

    /**
     * Default place settings apply no rotation or mirror, so the found positions are
     * template-relative and match the templateRelativePos keys used in processBlock.
     */
    private static MarkerSources findMarkers(StructureTemplate template) {
        StructurePlaceSettings settings = new StructurePlaceSettings();
        List<BlockPos> blue = positions(template, settings, Blocks.GLAZED_TERRACOTTA.blue());
        List<BlockPos> black = positions(template, settings, Blocks.GLAZED_TERRACOTTA.black());
        // Sorting by Y, then Z, then X makes group contents deterministic; the lowest marker
        // becomes arrangement 0 in soloGroup.
        Comparator<Vec3i> order = Comparator.comparingInt(Vec3i::getY)
                .thenComparingInt(Vec3i::getZ)
                .thenComparingInt(Vec3i::getX);
        blue.sort(order);
        black.sort(order);
        List<ChestMarkerSource> chests = new ArrayList<>();
        // Every registered block whose id path contains "chest" is searched for marker items.
        for (Block block : BuiltInRegistries.BLOCK) {
            if (!BuiltInRegistries.BLOCK.getKey(block).getPath().contains("chest")) {
                continue;
            }
            for (StructureTemplate.StructureBlockInfo info : template.filterBlocks(BlockPos.ZERO, settings, block, false)) {
                findChestMarkers(info, chests);
            }
        }
        // Markers are ordered by chest position and then by slot.
        chests.sort(Comparator.comparing(ChestMarkerSource::position, order)
                .thenComparingInt(ChestMarkerSource::slot));
        return new MarkerSources(List.copyOf(blue), List.copyOf(black), List.copyOf(chests));
    }

    private static void findChestMarkers(StructureTemplate.StructureBlockInfo info, List<ChestMarkerSource> markers) {
        // A block without entity data has no items to scan.
        if (info.nbt() == null) return;
        ListTag items = info.nbt().getListOrEmpty("Items");
        for (int index = 0; index < items.size(); index++) {
            CompoundTag item = items.getCompoundOrEmpty(index);
            if (!item.getStringOr("id", "").equals(RED_MARKER_ITEM)) continue;
            // A missing Slot reads as byte -1, which becomes 255 unsigned and fails the check
            // below; a missing count reads as 0 and fails too.
            int slot = Byte.toUnsignedInt(item.getByteOr("Slot", (byte) -1));
            int count = item.getIntOr("count", 0);
            // Slots above 26 or counts outside 1 to the shard stack limit abort the scan with an
            // exception.
            if (slot > 26 || count < 1 || count > QuantumShardLimits.MAX_STACK_SIZE) {
                throw new IllegalStateException("Invalid red chest marker at " + info.pos()
                        + " in slot " + slot + " with count " + count);
            }
            markers.add(new ChestMarkerSource(info.pos(), slot, count));
        }
    }

    private static List<BlockPos> positions(StructureTemplate template, StructurePlaceSettings settings, Block block) {
        // The result is wrapped in an ArrayList so findMarkers can sort it in place.
        return new ArrayList<>(template.filterBlocks(BlockPos.ZERO, settings, block, false)
                .stream()
                .map(StructureTemplate.StructureBlockInfo::pos)
                .toList());
    }

    /**
     * When distributed (the cave flag), markers are split into chunks of five, each its own group:
     * 12 markers give groups of 5, 5 and 2. Otherwise all markers of a colour form one group.
     */
    private static void appendSoloGroups(List<BlockMarkerGroup> groups, List<BlockPos> markers, boolean distributed) {
        if (markers.isEmpty()) return;
        if (!distributed) {
            groups.add(soloGroup(markers));
            return;
        }
        for (int start = 0; start < markers.size(); start += 5) {
            groups.add(soloGroup(markers.subList(start, Math.min(
                    start + 5,
                    markers.size()
            ))));
        }
    }

    /**
     * Each arrangement is one position. The first marker fills arrangement 0, the next ones fill 1
     * to 4, and any gap is padded with the second entry. For [A,B,C] this gives
     * [A],[B],[C],[B],[B]; for seven markers the last two are dropped.
     */
    private static BlockMarkerGroup soloGroup(List<BlockPos> markers) {
        List<BlockPos> positions = new ArrayList<>(5);
        positions.add(markers.getFirst());
        if (markers.size() == 1) {
            positions.add(markers.getFirst());
        } else {
            positions.addAll(markers.subList(1, markers.size()));
        }
        while (positions.size() < 5) {
            positions.add(positions.get(1));
        }
        // Only a list of more than five markers reaches this truncation.
        if (positions.size() > 5) {
            positions = new ArrayList<>(positions.subList(0, 5));
        }
        return new BlockMarkerGroup(UUID.randomUUID(), positions.stream().map(List::of).toList());
    }

    /**
     * Arrangement 0 holds every blue position and arrangements 1 to 4 all hold the black
     * positions. Sizes must match because BlockMarkerGroup requires an equal count in every
     * arrangement.
     */
    private static BlockMarkerGroup entangledWalls(List<BlockPos> blue, List<BlockPos> black, Identifier templateId) {
        if (blue.isEmpty() || blue.size() != black.size()) {
            throw new IllegalStateException(templateId + " must contain matching non-empty blue and black entangled marker sets");
        }
        List<List<BlockPos>> arrangements = new ArrayList<>(5);
        arrangements.add(List.copyOf(blue));
        while (arrangements.size() < 5) {
            arrangements.add(List.copyOf(black));
        }
        return new BlockMarkerGroup(UUID.randomUUID(), arrangements);
    }

    public boolean cave() {
        return cave;
    }

    public List<BlockMarkerGroup> blockGroups() {
        return blockGroups;
    }

    public List<ChestMarker> chestMarkers() {
        return chestMarkers;
    }

    @Override
    public StructureTemplate.StructureBlockInfo processBlock(LevelReader level,
                                                             BlockPos targetPosition,
                                                             BlockPos referencePos,
                                                             BlockPos templateRelativePos,
                                                             StructureTemplate.StructureBlockInfo info,
                                                             StructurePlaceSettings settings) {
        // Keys are template-relative, so the lookup works whatever rotation the placement uses.
        IndexedBlockMarker marker = blockMarkers.get(templateRelativePos);
        Block shard = QuantumShardStacks.block();
        if (marker != null) {
            // Only arrangement-0 positions get a shard block; the other positions start as air and
            // are listed in the seed.
            if (marker.arrangement() != 0) {
                return replacement(info, Blocks.AIR.defaultBlockState(), null);
            }
            QuantumStructureSeed seed = blockSeed(marker.group(), targetPosition, settings);
            CompoundTag tag = new CompoundTag();
            // The seed stored in the block entity tag carries every arrangement in world
            // coordinates.
            tag.store("structure_quantum_group", QuantumStructureSeed.CODEC, seed);
            return replacement(info, shard.defaultBlockState(), tag);
        }

        BlockState state = info.state();
        // Marker blocks not indexed, such as black markers past the fifth on the surface, and any
        // shard blocks already in the template are removed.
        if (state.is(Blocks.GLAZED_TERRACOTTA.blue())
                || state.is(Blocks.GLAZED_TERRACOTTA.black())
                || state.is(shard)) {
            return replacement(info, Blocks.AIR.defaultBlockState(), null);
        }

        // Chest rewriting runs before the cave and surface swaps, so a marked chest keeps its
        // authored state.
        List<ChestMarker> chestSeeds = chestMarkersByPosition.get(templateRelativePos);
        if (chestSeeds != null) {
            return replacement(info, state, seedChest(level, info, targetPosition, settings, chestSeeds));
        }

        // Surface placements drop birch planks and turn birch stairs into smooth sandstone stairs,
        // copying facing, half, shape and waterlogging.
        if (!cave && state.is(Blocks.BIRCH_PLANKS)) {
            return replacement(info, Blocks.AIR.defaultBlockState(), null);
        }
        if (!cave && state.is(Blocks.BIRCH_STAIRS)) {
            state = Blocks.SMOOTH_SANDSTONE_STAIRS.defaultBlockState()
                    .setValue(BlockStateProperties.HORIZONTAL_FACING, state.getValue(BlockStateProperties.HORIZONTAL_FACING))
                    .setValue(BlockStateProperties.HALF, state.getValue(BlockStateProperties.HALF))
                    .setValue(BlockStateProperties.STAIRS_SHAPE, state.getValue(BlockStateProperties.STAIRS_SHAPE))
                    .setValue(BlockStateProperties.WATERLOGGED, state.getValue(BlockStateProperties.WATERLOGGED));
        }
        // The hash uses the template-relative position, so the crying obsidian pattern is the same
        // in every copy of the template.
        if (cave && state.is(Blocks.OBSIDIAN) && useCryingObsidian(templateRelativePos)) {
            state = Blocks.CRYING_OBSIDIAN.defaultBlockState();
        }
        // Text blocks get a copy of their tag with read_only set; the template's own tag stays
        // unchanged.
        Block nomaiText = BuiltInRegistries.BLOCK.getValue(ModBlocks.NOMAI_TEXT.id());
        if (state.is(nomaiText)) {
            net.minecraft.nbt.CompoundTag tag = info.nbt() == null
                    ? new net.minecraft.nbt.CompoundTag()
                    : info.nbt().copy();
            tag.putBoolean("read_only", true);
            return replacement(info, state, tag);
        }
        // The original info object is returned when nothing changed.
        return state == info.state() ? info : replacement(info, state, info.nbt());
    }

    private static QuantumStructureSeed blockSeed(BlockMarkerGroup group,
                                                  BlockPos targetPosition,
                                                  StructurePlaceSettings settings) {
        // Each template position is mapped through the placement's rotation and mirror to its
        // world position, keeping all five arrangements in order.
        return new QuantumStructureSeed(group.groupId(), group.arrangements().stream()
                .map(arrangement -> new QuantumStructureSeed.Arrangement(arrangement.stream()
                        .map(position -> QuantumStructureSeed.Placement.block(
                                worldPosition(targetPosition, settings, position)
                        ))
                        .toList()))
                .toList());
    }

    private static CompoundTag seedChest(LevelReader level,
                                         StructureTemplate.StructureBlockInfo info,
                                         BlockPos targetPosition,
                                         StructurePlaceSettings settings,
                                         List<ChestMarker> markers) {
        // A marked chest without entity data cannot hold marker items, so this stops placement
        // with an exception.
        if (info.nbt() == null) {
            throw new IllegalStateException("Chest markers at " + info.pos() + " have no block entity data");
        }
        // Edits go into a copy so the template's stored data is not changed.
        CompoundTag tag = info.nbt().copy();
        ListTag items = tag.getListOrEmpty("Items");
        // Every marker in this list shares the same chest position, since they were grouped by it.
        BlockPos chestPosition = worldPosition(targetPosition, settings, markers.getFirst().chestPosition());

        for (ChestMarker marker : markers) {
            boolean replaced = false;
            for (int index = 0; index < items.size(); index++) {
                CompoundTag authored = items.getCompoundOrEmpty(index);
                // A marker replaces only the item in its own slot that is still a red marker item.
                if (Byte.toUnsignedInt(authored.getByteOr("Slot", (byte) -1)) != marker.slot()
                        || !authored.getStringOr("id", "").equals(RED_MARKER_ITEM)) {
                    continue;
                }
                ItemStack shard = QuantumShardStacks.create(marker.groupId(), marker.count());
                // The stack carries a seed naming this chest position and slot.
                chestSeed(marker, chestPosition).saveToItem(shard);
                // Encoding uses the level's registry context so the stack's data serializes as
                // NBT.
                Tag encoded = ItemStack.CODEC.encodeStart(
                        level.registryAccess().createSerializationContext(net.minecraft.nbt.NbtOps.INSTANCE),
                        shard
                ).getOrThrow();
                if (!(encoded instanceof CompoundTag encodedStack)) {
                    throw new IllegalStateException("Quantum shard stack did not encode to a compound tag");
                }
                // Slot is set on the encoded compound so the chest loads the shard back into the
                // marked slot.
                encodedStack.putByte("Slot", (byte) marker.slot());
                items.set(index, encodedStack);
                replaced = true;
                break;
            }
            // A marker whose slot no longer holds a red marker item aborts placement.
            if (!replaced) {
                throw new IllegalStateException("Missing red chest marker at " + marker.chestPosition() + " in slot " + marker.slot());
            }
        }
        return tag;
    }

    private static QuantumStructureSeed chestSeed(ChestMarker marker, BlockPos chestPosition) {
        // The five arrangements are identical, so the shard always stays in the same chest slot.
        QuantumStructureSeed.Arrangement arrangement = new QuantumStructureSeed.Arrangement(List.of(
                QuantumStructureSeed.Placement.inventory(marker.count(), chestPosition, marker.slot())
        ));
        return new QuantumStructureSeed(marker.groupId(), List.of(
                arrangement, arrangement, arrangement, arrangement, arrangement
        ));
    }

    private static BlockPos worldPosition(BlockPos targetPosition,
                                          StructurePlaceSettings settings,
                                          BlockPos templatePosition) {
        // Applies the placement's rotation and mirror to the template position, then offsets by
        // the target position.
        return StructureTemplate.calculateRelativePosition(settings, templatePosition)
                .offset(targetPosition);
    }

    private static StructureTemplate.StructureBlockInfo replacement(StructureTemplate.StructureBlockInfo original,
                                                                    BlockState state,
                                                                    net.minecraft.nbt.CompoundTag tag) {
        // The original template position is kept; only state and tag change.
        return new StructureTemplate.StructureBlockInfo(original.pos(), state, tag);
    }

    // Deterministic per-position hash: about one in ten obsidian blocks becomes crying obsidian.
    private static boolean useCryingObsidian(BlockPos position) {
        long hash = position.asLong() * -7046029254386353131L;
        hash ^= hash >>> 30;
        hash *= -4658895280553007687L;
        hash ^= hash >>> 27;
        hash *= -7723592293110705685L;
        hash ^= hash >>> 31;
        // floorMod keeps the remainder in 0 to 9 even for a negative hash, so zero is hit for
        // about one position in ten.
        return Math.floorMod(hash, 10) == 0;
    }

    @Override
    public MapCodec<? extends StructureProcessor> codec() {
        return CODEC;
    }

    /**
     * Exactly five arrangements, the first non-empty and all the same size, so every arrangement
     * places the same number of shards.
     */
    public record BlockMarkerGroup(UUID groupId, List<List<BlockPos>> arrangements) {
        public BlockMarkerGroup {
            // The inner lists are copied first, so the checks below and later reads see immutable
            // lists.
            arrangements = arrangements.stream().map(List::copyOf).toList();
            if (arrangements.size() != 5
                    || arrangements.getFirst().isEmpty()) {
                throw new IllegalArgumentException(
                        "A ruin block group must contain five non-empty arrangements"
                );
            }
            int count = arrangements.getFirst().size();
            if (arrangements.stream().anyMatch(arrangement -> arrangement.size() != count)) {
                throw new IllegalArgumentException("Every ruin block arrangement must contain the same shard count");
            }
        }
    }

    /**
     * Positions are made immutable so they are safe as map keys in chestMarkersByPosition.
     */
    public record ChestMarker(UUID groupId, BlockPos chestPosition, int slot, int count) {
        public ChestMarker {
            chestPosition = chestPosition.immutable();
        }
    }

    /**
     * Arrangement is an index into group.arrangements, 0 to 4.
     */
    private record IndexedBlockMarker(BlockMarkerGroup group, int arrangement) {
    }

    private record ChestMarkerSource(BlockPos position, int slot, int count) {
    }

    /**
     * Lists as sorted by findMarkers: blue and black by Y, Z, X, and chests by position and then
     * slot.
     */
    private record MarkerSources(List<BlockPos> blue,
                                 List<BlockPos> black,
                                 List<ChestMarkerSource> chests) {
    }
}
