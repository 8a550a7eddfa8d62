/*
 * Generates a ruin as one rigid piece built from a template chosen at random from its list, with a
 * random rotation. A surface ruin is placed so that its single birch anchor block sits at
 * ocean-floor height near the chunk centre. A cave ruin searches random columns in the chunk for
 * an air pocket against a sturdy wall and puts the template's entrance there. Each piece gets a
 * processor list built from the loaded template. type() reads the binding in ModWorldgen, so that
 * binding must exist before this is asked for its type.
 */
package net.calnemex.quantumshards.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorList;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public final class NomaiRuinStructure extends Structure {
    /**
     * The templates list must have 1 to 16 entries; cave defaults to false when the field is
     * absent.
     */
    public static final MapCodec<NomaiRuinStructure> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            settingsCodec(instance),
            Identifier.CODEC.listOf(1, 16).fieldOf("templates").forGetter(NomaiRuinStructure::templates),
            Codec.BOOL.optionalFieldOf("cave", false).forGetter(NomaiRuinStructure::cave)
    ).apply(instance, NomaiRuinStructure::new));

    private static final BlockPos CAVE_ENTRANCE = new BlockPos(14, 1, 44);

    private final List<Identifier> templates;
    private final boolean cave;

    public NomaiRuinStructure(Structure.StructureSettings settings, List<Identifier> templates, boolean cave) {
        super(settings);
        // The list is copied so the structure's template set cannot change after it is decoded.
        this.templates = List.copyOf(templates);
        this.cave = cave;
    }

    public List<Identifier> templates() {
        return templates;
    }

    public boolean cave() {
        return cave;
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        RandomSource random = context.random();
        // The template is drawn before the rotation, both from the context random, so the same
        // random sequence gives the same choices.
        Identifier templateId = templates.get(random.nextInt(templates.size()));
        Rotation rotation = Rotation.getRandom(random);
        StructureTemplate template = context.structureTemplateManager().getOrCreate(templateId);
        // The processor list is built fresh on each call from the template just loaded and the
        // cave flag.
        StructurePoolElement element = StructurePoolElement.single(templateId.toString(), Holder.direct(
                new StructureProcessorList(List.of(QuantumRuinProcessor.create(template, cave, templateId)))))
                .apply(StructureTemplatePool.Projection.RIGID);
        return cave
                ? findCaveGenerationPoint(context, element, rotation, caveEntrance(templateId))
                : findSurfaceGenerationPoint(context, element, rotation, surfaceAnchor(template, templateId));
    }

    // Template-local position of the cave opening for each cave template.
    private static BlockPos caveEntrance(Identifier templateId) {
        return switch (templateId.getPath()) {
            case "shard_ruin_2" -> CAVE_ENTRANCE;
            // Any other template in a cave ruin fails here, during generation.
            default -> throw new IllegalArgumentException("Missing cave entrance for " + templateId);
        };
    }

    private Optional<GenerationStub> findSurfaceGenerationPoint(
            GenerationContext context, StructurePoolElement element, Rotation rotation, BlockPos localAnchor
    ) {
        StructurePlaceSettings transform = new StructurePlaceSettings().setRotation(rotation);
        // The anchor's local position is rotated the same way as the piece, so it still names the
        // same block after rotation.
        BlockPos rotatedAnchor = StructureTemplate.calculateRelativePosition(transform, localAnchor);
        BoundingBox localBounds = element.getBoundingBox(
                context.structureTemplateManager(), BlockPos.ZERO, rotation);
        int centerX = context.chunkPos().getMiddleBlockX();
        int centerZ = context.chunkPos().getMiddleBlockZ();
        // The origin centres the rotated bounds on the chunk middle. Example: middle 8, span 20
        // and minX −19 give origin 8 − 10 + 19 = 17, so the box runs from −2 to 17.
        int originX = centerX - localBounds.getXSpan() / 2 - localBounds.minX();
        int originZ = centerZ - localBounds.getZSpan() / 2 - localBounds.minZ();
        int anchorX = originX + rotatedAnchor.getX();
        int anchorZ = originZ + rotatedAnchor.getZ();
        // OCEAN_FLOOR_WG ignores water, so a ruin in the sea sits on the seabed.
        int anchorY = context.chunkGenerator().getFirstFreeHeight(
                anchorX, anchorZ, Heightmap.Types.OCEAN_FLOOR_WG,
                context.heightAccessor(), context.randomState());
        // The anchor's rotated height is subtracted so that the anchor block itself lands on the
        // sampled height.
        BlockPos origin = new BlockPos(originX, anchorY - rotatedAnchor.getY(), originZ);
        return piece(context, element, rotation, origin);
    }

    private static BlockPos surfaceAnchor(StructureTemplate template, Identifier templateId) {
        StructurePlaceSettings settings = new StructurePlaceSettings();
        List<StructureTemplate.StructureBlockInfo> anchors = new ArrayList<>();
        anchors.addAll(template.filterBlocks(BlockPos.ZERO, settings, Blocks.BIRCH_PLANKS, false));
        anchors.addAll(template.filterBlocks(BlockPos.ZERO, settings, Blocks.BIRCH_STAIRS, false));
        // Planks and stairs are counted together, so the template must hold exactly one birch
        // block of either kind.
        if (anchors.size() != 1) {
            throw new IllegalStateException("Surface ruin " + templateId
                    + " must contain exactly one birch anchor, found " + anchors.size());
        }
        return anchors.getFirst().pos();
    }

    private Optional<GenerationStub> findCaveGenerationPoint(
            GenerationContext context, StructurePoolElement element, Rotation rotation, BlockPos localEntrance
    ) {
        // The template's opening faces south when unrotated, and rotating that direction gives the
        // world direction of the opening.
        Direction opening = rotation.rotate(Direction.SOUTH);
        // Entrances stay at least 8 blocks above the world bottom and 16 below both the world top
        // and sea level.
        int minY = context.heightAccessor().getMinY() + 8;
        int maxWorldY = Math.min(
                context.heightAccessor().getMaxY() - 16,
                context.chunkGenerator().getSeaLevel() - 16);
        RandomSource random = context.random();
        // Columns are cached by x and z because the neighbouring columns of different attempts can
        // overlap.
        Map<Long, NoiseColumn> columns = new HashMap<>();
        // Up to 24 random columns inside this chunk are tried.
        for (int attempt = 0; attempt < 24; attempt++) {
            int x = context.chunkPos().getMinBlockX() + random.nextInt(16);
            int z = context.chunkPos().getMinBlockZ() + random.nextInt(16);
            int surface = context.chunkGenerator().getFirstOccupiedHeight(
                    x, z, Heightmap.Types.WORLD_SURFACE_WG,
                    context.heightAccessor(), context.randomState());
            // Keeping at least 8 blocks below this column's surface puts the entrance underground.
            int maxY = Math.min(maxWorldY, surface - 8);
            if (maxY <= minY) {
                continue;
            }
            NoiseColumn entranceColumn = columnAt(context, columns, x, z);
            NoiseColumn outwardColumn = columnAt(context, columns,
                    x + opening.getStepX(), z + opening.getStepZ());
            NoiseColumn inwardColumn = columnAt(context, columns,
                    x - opening.getStepX(), z - opening.getStepZ());
            int range = maxY - minY + 1;
            int start = random.nextInt(range);
            for (int offset = 0; offset < range; offset++) {
                // Starting at a random height and wrapping tries each height once. Example: range
                // 10 and start 7 try minY+7, +8, +9, then +0 through +6.
                int y = minY + (start + offset) % range;
                BlockPos entrance = new BlockPos(x, y, z);
                if (!isCaveWall(entranceColumn, outwardColumn, inwardColumn, entrance, opening)) {
                    continue;
                }
                BlockPos transformedEntrance = StructureTemplate.transform(
                        localEntrance, Mirror.NONE, rotation, BlockPos.ZERO);
                // The origin is shifted so that the rotated template entrance lands exactly on the
                // position that was found.
                BlockPos origin = entrance.subtract(transformedEntrance);
                return piece(context, element, rotation, origin);
            }
        }
        // If no attempt fits, no ruin is placed for this chunk.
        return Optional.empty();
    }

    /**
     * Needs three blocks of air in both the entrance column and the next column outward. The block
     * one step inward at entrance height must not be air and must have a sturdy face toward the
     * opening. Sturdiness is checked against an empty getter, so only the block state's own shape
     * is used.
     */
    private static boolean isCaveWall(
            NoiseColumn entranceColumn, NoiseColumn outwardColumn, NoiseColumn inwardColumn,
            BlockPos entrance, Direction opening
    ) {
        for (int height = 0; height < 3; height++) {
            int y = entrance.getY() + height;
            if (!entranceColumn.getBlock(y).isAir()
                    || !outwardColumn.getBlock(y).isAir()) {
                return false;
            }
        }
        BlockPos wall = entrance.relative(opening.getOpposite());
        BlockState wallState = inwardColumn.getBlock(entrance.getY());
        return !wallState.isAir() && wallState.isFaceSturdy(
                EmptyBlockGetter.INSTANCE, wall, opening);
    }

    private static NoiseColumn columnAt(
            GenerationContext context, Map<Long, NoiseColumn> columns, int x, int z
    ) {
        // All cache keys use y 0, so each key stands for a whole column.
        return columns.computeIfAbsent(BlockPos.asLong(x, 0, z),
                ignored -> context.chunkGenerator().getBaseColumn(
                        x, z, context.heightAccessor(), context.randomState()));
    }

    private static Optional<GenerationStub> piece(
            GenerationContext context, StructurePoolElement element, Rotation rotation, BlockPos origin
    ) {
        BoundingBox boundingBox = element.getBoundingBox(
                context.structureTemplateManager(), origin, rotation);
        PoolElementStructurePiece piece = new PoolElementStructurePiece(
                context.structureTemplateManager(), element, origin, 0, rotation, boundingBox,
                LiquidSettings.IGNORE_WATERLOGGING);
        // The stub's position is the piece origin, and its builder adds only this single piece.
        return Optional.of(new GenerationStub(origin, builder -> builder.addPiece(piece)));
    }

    @Override
    public StructureType<?> type() {
        return ModWorldgen.nomaiRuinStructureType();
    }
}
