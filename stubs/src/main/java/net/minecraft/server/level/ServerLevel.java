// Stand-in for Minecraft's ServerLevel (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import org.jspecify.annotations.Nullable;

/**
 * A level on the server. Only chunks the ServerChunkCache holds are loaded: their block entities
 * tick, their entities are present. An unloading chunk writes its block states and (through their
 * save methods) its block entities and entities into its saved chunk and drops them; loading it
 * makes new ones from that data. The server's stop writes every chunk, and a level reopened over a
 * stopped one's saved chunks reads them back. Players aside, the entities are item entities, so
 * saved entities load as those. Chunk and entity load/unload are reported to both loaders' hooks
 * (Fabric's ServerChunkEvents/ServerEntityEvents and NeoForge's events on NeoForge.EVENT_BUS);
 * only the listeners of the running loader exist.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ChunkGenerator generator;
    private final RandomState randomState;
    private final ServerChunkCache chunkSource;
    private final Map<Long, ChunkData> savedChunks;
    private final Set<Long> entitiesLoading = new LinkedHashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, ChunkGenerator generator, int minY,
                       int height, boolean hasSkyLight, long seed, @Nullable MinecraftServer stopped) {
        super(dimension, false, minY, height, hasSkyLight, seed,
                terrainTop(generator, minY, height, RandomState.create(seed)));
        this.server = server;
        this.generator = generator;
        this.randomState = RandomState.create(seed);
        this.chunkSource = new ServerChunkCache(this, generator, randomState);
        this.savedChunks = stopped == null ? new HashMap<>() : stopped.getLevel(dimension).savedChunks;
    }

    private static int terrainTop(ChunkGenerator generator, int minY, int height, RandomState randomState) {
        LevelHeightAccessor heights = new LevelHeightAccessor() {
            @Override
            public int getMinY() {
                return minY;
            }

            @Override
            public int getHeight() {
                return height;
            }
        };
        return generator.getBaseHeight(0, 0, Heightmap.Types.WORLD_SURFACE_WG, heights, randomState) - 1;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    @Override
    protected LevelChunk createChunk(ChunkPos pos) {
        LevelChunk chunk = new LevelChunk(this, pos,
                generator.getBaseColumn(pos.getMinBlockX(), pos.getMinBlockZ(), this, randomState));
        ChunkData saved = savedChunks.get(pos.pack());
        if (saved != null) {
            saved.states().forEach((key, state) -> chunk.setBlockState(BlockPos.of(key), state));
        }
        return chunk;
    }

    /**
     * One game tick: loads and unloads chunks, ticks block entities, then entities. A chunk loaded in
     * this tick gets its entities back at the end of the tick, and its block entities tick from the
     * next one (the game loads entities after the level tick, and blocks tick once they are loaded).
     */
    public void tick(BooleanSupplier hasTimeLeft) {
        advanceGameTime();
        chunkSource.tick(hasTimeLeft, true);
        tickBlockEntities();
        for (Entity entity : List.copyOf(entities.values())) {
            if (!entity.isRemoved() && entity.level() == this) {
                entity.tick();
            }
        }
        removeDepartedEntities();
        loadWaitingEntities();
    }

    @Override
    public boolean shouldTickBlocksAt(long chunkPos) {
        return super.shouldTickBlocksAt(chunkPos) && !entitiesLoading.contains(chunkPos);
    }

    /** Drops entities that were removed or moved to another level since they were added. */
    private void removeDepartedEntities() {
        for (Entity entity : List.copyOf(entities.values())) {
            if (entity.isRemoved() || entity.level() != this) {
                entities.remove(entity.getId());
                entityUnloaded(entity);
            }
        }
    }

    // ---- entities ----

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.containsKey(entity.getId())) {
            return false;
        }
        ChunkPos chunk = ChunkPos.containing(BlockPos.containing(entity.position()));
        if (!chunkSource.hasChunk(chunk.x(), chunk.z()) && !(entity instanceof ServerPlayer)) {
            // Not in a loaded chunk: it is written into that chunk and appears once the chunk loads.
            savedChunk(chunk.pack()).entities().add(save(entity));
            return true;
        }
        entities.put(entity.getId(), entity);
        entityLoaded(entity);
        return true;
    }

    @Override
    public void removeEntity(Entity entity) {
        if (entities.remove(entity.getId(), entity)) {
            entityUnloaded(entity);
        }
    }

    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    /** Adds an entity arriving from another level. */
    public void addDuringTeleport(Entity entity) {
        addFreshEntity(entity);
    }

    /** The present entity with that UUID, or null. */
    public Entity getEntity(UUID uuid) {
        for (Entity entity : entities.values()) {
            if (!entity.isRemoved() && entity.level() == this && entity.getUUID().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    /** The present entity with that UUID in any of the server's levels, or null. */
    public Entity getEntityInAnyDimension(UUID uuid) {
        Entity here = getEntity(uuid);
        if (here != null) {
            return here;
        }
        for (ServerLevel level : server.getAllLevels()) {
            if (level != this) {
                Entity entity = level.getEntity(uuid);
                if (entity != null) {
                    return entity;
                }
            }
        }
        return null;
    }

    public Iterable<Entity> getAllEntities() {
        List<Entity> present = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (!entity.isRemoved() && entity.level() == this) {
                present.add(entity);
            }
        }
        return present;
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity instanceof ServerPlayer player && !player.isRemoved() && player.level() == this) {
                players.add(player);
            }
        }
        return players;
    }

    private void entityLoaded(Entity entity) {
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this));
    }

    private void entityUnloaded(Entity entity) {
        ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
        NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
    }

    // ---- chunk loading (driven by the ServerChunkCache) ----

    /** Called by the chunk cache after it marked the chunk loaded. */
    void loadChunk(ChunkPos pos) {
        LevelChunk chunk = getChunk(pos.x(), pos.z());
        ChunkData saved = savedChunks.get(pos.pack());
        if (saved != null) {
            saved.blockEntities().forEach((blockPos, tag) -> restoreBlockEntity(chunk, blockPos, tag));
        }
        ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(this, chunk, saved == null);
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(this, chunk));
        entitiesLoading.add(pos.pack());
    }

    /** Makes the saved entities of the chunks loaded in this tick that are still loaded. */
    private void loadWaitingEntities() {
        for (Long key : List.copyOf(entitiesLoading)) {
            entitiesLoading.remove(key);
            ChunkPos pos = ChunkPos.unpack(key);
            ChunkData saved = chunkSource.hasChunk(pos.x(), pos.z()) ? savedChunks.get(key) : null;
            for (CompoundTag tag : saved == null ? List.<CompoundTag>of() : saved.entities()) {
                // Every saved entity loads back as an item entity, unlike Minecraft, which makes
                // the entity type named by the id in the saved data.
                ItemEntity entity = new ItemEntity(this, 0, 0, 0, ItemStack.EMPTY, 0, 0, 0);
                entity.load(TagValueInput.create(ProblemReporter.DISCARDING, registryAccess(), tag));
                if (!entity.isRemoved() && getEntity(entity.getUUID()) == null) {
                    entities.put(entity.getId(), entity);
                    entityLoaded(entity);
                }
            }
        }
    }

    private void restoreBlockEntity(LevelChunk chunk, BlockPos pos, CompoundTag tag) {
        BlockState state = chunk.getBlockState(pos);
        if (!(state.getBlock() instanceof EntityBlock entityBlock)) {
            return;
        }
        BlockEntity blockEntity = entityBlock.newBlockEntity(pos, state);
        if (blockEntity != null) {
            blockEntity.setLevel(this);
            blockEntity.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, registryAccess(), tag));
            chunk.setBlockEntity(blockEntity);
        }
    }

    /**
     * Called by the chunk cache while the chunk still counts as loaded: the unload hooks see it with
     * its block entities and entities; then its entities leave and its block entities are saved.
     */
    void unloadChunk(ChunkPos pos) {
        LevelChunk chunk = getChunk(pos.x(), pos.z());
        ServerChunkEvents.CHUNK_UNLOAD.invoker().onChunkUnload(this, chunk);
        NeoForge.EVENT_BUS.post(new ChunkEvent.Unload(this, chunk));
        List<Entity> leaving = entitiesIn(pos);
        for (Entity entity : leaving) {
            entities.remove(entity.getId());
            entityUnloaded(entity);
        }
        saveChunk(chunk, leaving);
        leaving.forEach(entity -> entity.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK));
        for (BlockEntity blockEntity : List.copyOf(chunk.getBlockEntities().values())) {
            blockEntity.setRemoved();
            chunk.removeBlockEntity(blockEntity.getBlockPos());
        }
    }

    /** Writes every chunk into the saved chunks, as the server's stop does; loaded ones stay loaded. */
    public void save() {
        for (LevelChunk chunk : allChunks()) {
            ChunkPos pos = chunk.getPos();
            if (chunkSource.hasChunk(pos.x(), pos.z())) {
                saveChunk(chunk, entitiesIn(pos));
            } else if (!chunk.setStates().isEmpty()) {
                savedChunk(pos.pack()).states().putAll(chunk.setStates());
            }
        }
    }

    /** Writes the chunk's states, its block entities and the given entities into its saved chunk. */
    private void saveChunk(LevelChunk chunk, List<Entity> present) {
        ChunkData saved = savedChunk(chunk.getPos().pack());
        saved.states().putAll(chunk.setStates());
        saved.blockEntities().clear();
        chunk.getBlockEntities().forEach((pos, blockEntity) ->
                saved.blockEntities().put(pos, blockEntity.saveWithoutMetadata(registryAccess())));
        saved.entities().clear();
        present.forEach(entity -> saved.entities().add(save(entity)));
    }

    private ChunkData savedChunk(long pos) {
        return savedChunks.computeIfAbsent(pos, key -> new ChunkData(new HashMap<>(), new LinkedHashMap<>(), new ArrayList<>()));
    }

    private CompoundTag save(Entity entity) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registryAccess());
        entity.saveWithoutId(output);
        return output.buildResult();
    }

    /** The present entities, players aside, standing in that chunk. */
    private List<Entity> entitiesIn(ChunkPos pos) {
        return entities.values().stream().filter(entity -> !(entity instanceof ServerPlayer) && !entity.isRemoved()
                && ChunkPos.containing(entity.blockPosition()).equals(pos)).toList();
    }

    /** A saved chunk: the block states set in it, its block entities' data by position, its entities' data. */
    private record ChunkData(Map<Long, BlockState> states, Map<BlockPos, CompoundTag> blockEntities,
                             List<CompoundTag> entities) {
    }

    /** Block changes reach clients through the block entities' update data; nothing is queued here. */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }
}
