// Stand-in for Minecraft's Level (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A dimension's blocks, block entities and entities. Block states and block entities live in
 * chunks; a position never set reads as the generated terrain (air in a plain Level). Setting a
 * state whose block is an EntityBlock creates its block entity; replacing the block removes it.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = dimensionKey("overworld");
    public static final ResourceKey<Level> NETHER = dimensionKey("the_nether");
    public static final ResourceKey<Level> END = dimensionKey("the_end");
    public static final int MAX_LEVEL_SIZE = 30_000_000;
    private static final RegistryAccess REGISTRY_ACCESS = new RegistryAccess() {
    };
    private static final int MAX_UPDATE_DEPTH = 512;

    private final ResourceKey<Level> dimension;
    private final boolean isClientSide;
    private final int minY;
    private final int height;
    protected final RandomSource random;
    private final WorldBorder worldBorder = new WorldBorder();
    private final LevelLightEngine lightEngine;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    /** Entities present in the level (loaded), by entity id. */
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final ChunkSource everythingLoaded = new ChunkSource() {
        @Override
        public LevelChunk getChunkNow(int chunkX, int chunkZ) {
            return getChunk(chunkX, chunkZ);
        }
    };
    private long gameTime;

    /**
     * terrainTop is the highest y of generated terrain (sky light is looked up from there); use
     * minY - 1 for a level without terrain.
     */
    protected Level(ResourceKey<Level> dimension, boolean isClientSide, int minY, int height, boolean hasSkyLight,
                    long seed, int terrainTop) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.minY = minY;
        this.height = height;
        this.random = RandomSource.create(seed);
        this.lightEngine = new LevelLightEngine(this, hasSkyLight, terrainTop);
    }

    private static ResourceKey<Level> dimensionKey(String name) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace(name));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    /** The server running this level, or null on the client. */
    public MinecraftServer getServer() {
        return null;
    }

    public long getGameTime() {
        return gameTime;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    @Override
    public RegistryAccess registryAccess() {
        return REGISTRY_ACCESS;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public LevelLightEngine getLightEngine() {
        return lightEngine;
    }

    public int getBrightness(LightLayer layer, BlockPos pos) {
        return lightEngine.getLayerListener(layer).getLightValue(pos);
    }

    @Override
    public int getMinY() {
        return minY;
    }

    @Override
    public int getHeight() {
        return height;
    }

    /** Inside the build height and the horizontal limits of the world. */
    public boolean isInWorldBounds(BlockPos pos) {
        return !isOutsideBuildHeight(pos.getY())
                && pos.getX() >= -MAX_LEVEL_SIZE && pos.getX() < MAX_LEVEL_SIZE
                && pos.getZ() >= -MAX_LEVEL_SIZE && pos.getZ() < MAX_LEVEL_SIZE;
    }

    // ---- chunks ----

    /** Which chunks are loaded; in a plain Level every chunk is. */
    public ChunkSource getChunkSource() {
        return everythingLoaded;
    }

    public boolean isLoaded(BlockPos pos) {
        return getChunkSource().hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** The chunk's storage, created (from the generated terrain) on first use; does not load it. */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(ChunkPos.pack(chunkX, chunkZ), key -> createChunk(new ChunkPos(chunkX, chunkZ)));
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    protected Collection<LevelChunk> allChunks() {
        return chunks.values();
    }

    protected LevelChunk createChunk(ChunkPos pos) {
        return new LevelChunk(this, pos, null);
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Minecraft returns void air above and below the build height; this stub returns plain
        // air.
        if (isOutsideBuildHeight(pos.getY())) {
            return net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
        }
        return getChunkAt(pos).getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /** The block entity at pos when its chunk is loaded, otherwise null. */
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        // Minecraft loads the chunk here rather than giving null for one not loaded.
        if (isOutsideBuildHeight(pos.getY()) || !isLoaded(pos)) {
            return null;
        }
        return getChunkAt(pos).getBlockEntity(pos);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, MAX_UPDATE_DEPTH);
    }

    /**
     * Stores the state, keeps the block entity in step with it, updates light, and (unless
     * UPDATE_KNOWN_SHAPE is set) lets the six neighbours update their shapes. Returns false when
     * nothing changed.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos.getY())) {
            return false;
        }
        pos = pos.immutable();
        LevelChunk chunk = getChunkAt(pos);
        BlockState old = chunk.setBlockState(pos, state);
        if (old == null) {
            return false;
        }
        BlockEntity existing = chunk.getBlockEntity(pos);
        if (existing != null && (old.getBlock() != state.getBlock() || !state.hasBlockEntity())) {
            if (!isClientSide) {
                existing.preRemoveSideEffects(pos, old);
            }
            existing.setRemoved();
            chunk.removeBlockEntity(pos);
            existing = null;
        }
        if (state.hasBlockEntity()) {
            if (existing == null) {
                BlockEntity created = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
                if (created != null) {
                    created.setLevel(this);
                    chunk.setBlockEntity(created);
                }
            } else {
                existing.setBlockState(state);
            }
        }
        lightEngine.checkBlock(pos);
        // Minecraft runs onPlace only on the server side; here clients run it too.
        state.onPlace(this, pos, old, (flags & Block.UPDATE_MOVE_BY_PISTON) != 0);
        if ((flags & Block.UPDATE_CLIENTS) != 0) {
            sendBlockUpdated(pos, old, state, flags);
        }
        // UPDATE_NEIGHBORS is ignored: unlike Minecraft, neighbours never get neighborChanged,
        // only these shape updates.
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            updateNeighbourShapes(pos, state, flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS),
                    recursionLeft - 1);
        }
        return true;
    }

    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbourPos = pos.relative(direction);
            BlockState neighbour = getBlockState(neighbourPos);
            BlockState updated = neighbour.updateShape(this, this, neighbourPos, direction.getOpposite(), pos, state,
                    random);
            if (updated == neighbour) {
                continue;
            }
            // Minecraft skips this destroy on the client side; this stub destroys there too.
            if (updated.isAir()) {
                destroyBlock(neighbourPos, (flags & Block.UPDATE_SUPPRESS_DROPS) == 0, recursionLeft);
            } else {
                setBlock(neighbourPos, updated, flags & ~Block.UPDATE_SUPPRESS_DROPS, recursionLeft);
            }
        }
    }

    /** Replaces the block with the fluid it held (air when none), without drops. */
    @Override
    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        FluidState fluid = getFluidState(pos);
        return setBlock(pos, fluid.createLegacyBlock(),
                Block.UPDATE_ALL | (movedByPiston ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    /** Breaks the block, dropping its loot when asked; false when there was only air. */
    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, MAX_UPDATE_DEPTH);
    }

    private boolean destroyBlock(BlockPos pos, boolean dropBlock, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        FluidState fluid = getFluidState(pos);
        // Minecraft also plays the break particles and sound and emits a game event here; this
        // stub does neither.
        if (dropBlock) {
            Block.dropResources(state, this, pos, getBlockEntity(pos));
        }
        return setBlock(pos, fluid.createLegacyBlock(), Block.UPDATE_ALL, recursionLeft);
    }

    /** Puts a block entity into the level at its position, replacing any there. */
    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        if (isOutsideBuildHeight(pos.getY())) {
            return;
        }
        LevelChunk chunk = getChunkAt(pos);
        BlockEntity previous = chunk.getBlockEntity(pos);
        if (previous != null && previous != blockEntity) {
            previous.setRemoved();
        }
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        chunk.setBlockEntity(blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = getChunkAt(pos).removeBlockEntity(pos);
        if (removed != null) {
            removed.setRemoved();
        }
    }

    /** Marks the chunk of a changed block entity as needing a save. */
    public void blockEntityChanged(BlockPos pos) {
        getChunkAt(pos).markUnsaved();
    }

    /** Tells clients about a changed block; a plain level has none. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** True when no block collision shape overlaps the box. */
    public boolean noBlockCollision(Entity entity, AABB box) {
        int minX = (int) Math.floor(box.minX) - 1;
        int minY = (int) Math.floor(box.minY) - 1;
        int minZ = (int) Math.floor(box.minZ) - 1;
        int maxX = (int) Math.floor(box.maxX) + 1;
        int maxY = (int) Math.floor(box.maxY) + 1;
        int maxZ = (int) Math.floor(box.maxZ) + 1;
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos);
                    for (AABB part : shape.toAabbs()) {
                        if (part.move(pos).intersects(box)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /** Whether block entities in that chunk tick: here, whenever the chunk is loaded. */
    public boolean shouldTickBlocksAt(long chunkPos) {
        ChunkPos pos = ChunkPos.unpack(chunkPos);
        return getChunkSource().hasChunk(pos.x(), pos.z());
    }

    /** Runs the ticker of every block entity in a chunk where blocks tick. */
    protected void tickBlockEntities() {
        List<BlockEntity> ticking = new ArrayList<>();
        for (LevelChunk chunk : List.copyOf(chunks.values())) {
            if (shouldTickBlocksAt(chunk.getPos().pack())) {
                ticking.addAll(chunk.getBlockEntities().values());
            }
        }
        for (BlockEntity blockEntity : ticking) {
            if (blockEntity.isRemoved()) {
                continue;
            }
            BlockState state = getBlockState(blockEntity.getBlockPos());
            if (state.getBlock() instanceof EntityBlock entityBlock && blockEntity.getType().isValid(state)) {
                tickBlockEntity(entityBlock, state, blockEntity);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(EntityBlock block, BlockState state, T blockEntity) {
        BlockEntityTicker<T> ticker = block.getTicker(this, state, (BlockEntityType<T>) blockEntity.getType());
        if (ticker != null) {
            ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
        }
    }

    protected void advanceGameTime() {
        gameTime++;
    }

    // ---- entities ----

    /** Adds a newly made entity to the level; false when it is removed or already present. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.containsKey(entity.getId())) {
            return false;
        }
        entities.put(entity.getId(), entity);
        return true;
    }

    /** Takes the entity out of this level (for example when it moves to another level). */
    public void removeEntity(Entity entity) {
        entities.remove(entity.getId(), entity);
    }

    /** The present entity with that id, or null. */
    public Entity getEntity(int id) {
        Entity entity = entities.get(id);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    /** Present entities other than except whose bounding box overlaps the box. */
    public List<Entity> getEntities(Entity except, AABB box) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(box)) {
                found.add(entity);
            }
        }
        return found;
    }

    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity instanceof Player player && !player.isRemoved()) {
                players.add(player);
            }
        }
        return players;
    }

    public Player getPlayerByUUID(UUID uuid) {
        for (Player player : players()) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.location() + "]";
    }
}
