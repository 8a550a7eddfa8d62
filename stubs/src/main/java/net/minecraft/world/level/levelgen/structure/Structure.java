// Stand-in for Minecraft's Structure (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class Structure {
    // A structure's data (a worldgen/structure file): its registered "type" and that type's fields.
    public static final Codec<Structure> DIRECT_CODEC = BuiltInRegistries.STRUCTURE_TYPE.byNameCodec()
            .dispatch(Structure::type, StructureType::codec);

    private final StructureSettings settings;

    protected Structure(StructureSettings settings) {
        this.settings = settings;
    }

    public static <S extends Structure> RecordCodecBuilder<S, StructureSettings> settingsCodec(
            RecordCodecBuilder.Instance<S> instance) {
        return StructureSettings.CODEC.forGetter(structure -> ((Structure) structure).settings);
    }

    // Entry point for the host's structure generation: where (if anywhere) this structure starts in the context's chunk.
    public Optional<GenerationStub> findValidGenerationPoint(GenerationContext context) {
        // This stub skips the biome check, while Minecraft's Structure keeps a point only when the
        // biome there is in the settings' biomes.
        return findGenerationPoint(context);
    }

    protected abstract Optional<GenerationStub> findGenerationPoint(GenerationContext context);

    public abstract StructureType<?> type();

    // Biomes are named by id; this host has no biome registry.
    public record StructureSettings(List<Identifier> biomes) {
        /**
         * Only biomes is read, as a plain id list; Minecraft's settings also read spawn_overrides,
         * step and terrain_adaptation, and take biomes as a holder set that also accepts a tag.
         */
        public static final MapCodec<StructureSettings> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Identifier.CODEC.listOf().fieldOf("biomes").forGetter(StructureSettings::biomes)
        ).apply(instance, StructureSettings::new));

        public StructureSettings {
            biomes = List.copyOf(biomes);
        }
    }

    public record GenerationContext(
            ChunkGenerator chunkGenerator,
            RandomState randomState,
            StructureTemplateManager structureTemplateManager,
            RandomSource random,
            ChunkPos chunkPos,
            LevelHeightAccessor heightAccessor
    ) {
    }

    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
        public StructurePiecesBuilder getPiecesBuilder() {
            StructurePiecesBuilder builder = new StructurePiecesBuilder();
            generator.accept(builder);
            return builder;
        }
    }
}
