// Stand-in for Minecraft's ClientLevel (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ChunkTrackingView;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.TagValueInput;

/**
 * The client's copy of the level the player is in, kept in step with the server level in the same
 * process. Only chunks the player tracks (within view distance and loaded on the server) are
 * loaded here. Blocks and light read through to the server; block entities are the
 * client's own, made from the type and filled from their update data (the update tag when first
 * seen, then every changed update packet), and ticked with the client-side tickers; entities are
 * the server's own objects, plus the local player.
 */
public class ClientLevel extends Level implements BlockAndTintGetter {
    private final ServerLevel source;
    private final Map<BlockPos, CompoundTag> receivedData = new HashMap<>();
    private ChunkTrackingView trackingView = ChunkTrackingView.EMPTY;
    private final ChunkSource chunkSource = new ChunkSource() {
        @Override
        public LevelChunk getChunkNow(int chunkX, int chunkZ) {
            return isTracked(chunkX, chunkZ) ? getChunk(chunkX, chunkZ) : null;
        }
    };

    public ClientLevel(ServerLevel source) {
        super(source.dimension(), true, source.getMinY(), source.getHeight(), false, 0L, source.getMinY() - 1);
        this.source = source;
    }

    // The server level this client level shows.
    public ServerLevel source() {
        return source;
    }

    private boolean isTracked(int chunkX, int chunkZ) {
        return trackingView.contains(chunkX, chunkZ) && source.getChunkSource().hasChunk(chunkX, chunkZ);
    }

    @Override
    public ChunkSource getChunkSource() {
        return chunkSource;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos.getY()) || !isLoaded(pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        // Blocks are read from the server level, unlike Minecraft's ClientLevel, which holds the
        // blocks it got in chunk packets.
        return source.getBlockState(pos);
    }

    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        // Light also comes from the server here, while Minecraft's client keeps its own light
        // engine.
        return isLoaded(pos) ? source.getBrightness(layer, pos) : 0;
    }

    // Everything drawn in the level: the local player (and anything else added here) and the server's entities in loaded chunks.
    public Iterable<Entity> entitiesForRendering() {
        List<Entity> result = new ArrayList<>();
        Set<UUID> local = new HashSet<>();
        for (Entity entity : entities.values()) {
            if (!entity.isRemoved()) {
                result.add(entity);
                local.add(entity.getUUID());
            }
        }
        for (Entity entity : source.getAllEntities()) {
            BlockPos pos = entity.blockPosition();
            // Server entities are drawn as the server's own objects, not client copies as in
            // Minecraft.
            if (!local.contains(entity.getUUID()) && isTracked(pos.getX() >> 4, pos.getZ() >> 4)) {
                result.add(entity);
            }
        }
        return result;
    }

    // The client tick of the level: block entity tickers run.
    public void tick() {
        tickBlockEntities();
    }

    /** Takes the chunks the player now tracks and brings the block entities in them up to date. */
    public void syncFrom(ChunkTrackingView view) {
        this.trackingView = view;
        RegistryAccess registries = registryAccess();
        Set<BlockPos> present = new HashSet<>();
        view.forEach(chunkPos -> {
            LevelChunk serverChunk = source.getChunkSource().getChunkNow(chunkPos.x(), chunkPos.z());
            if (serverChunk == null) {
                return;
            }
            for (BlockEntity serverEntity : List.copyOf(serverChunk.getBlockEntities().values())) {
                if (serverEntity.isRemoved()) {
                    continue;
                }
                BlockPos pos = serverEntity.getBlockPos();
                present.add(pos);
                BlockEntity local = getChunkAt(pos).getBlockEntity(pos);
                if (local == null || local.getType() != serverEntity.getType()) {
                    local = serverEntity.getType().create(pos, serverEntity.getBlockState());
                    setBlockEntity(local);
                    load(local, serverEntity.getUpdateTag(registries), registries);
                    continue;
                }
                if (local.getBlockState() != serverEntity.getBlockState()) {
                    local.setBlockState(serverEntity.getBlockState());
                }
                // Minecraft loads every update packet it is sent; this polls and loads the
                // packet's tag only when it differs from the last one loaded.
                if (serverEntity.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket packet
                        && !packet.getTag().equals(receivedData.get(pos))) {
                    load(local, packet.getTag(), registries);
                }
            }
        });
        for (LevelChunk chunk : List.copyOf(allChunks())) {
            for (BlockPos pos : List.copyOf(chunk.getBlockEntities().keySet())) {
                if (!present.contains(pos)) {
                    removeBlockEntity(pos);
                    receivedData.remove(pos);
                }
            }
        }
    }

    private void load(BlockEntity blockEntity, CompoundTag tag, RegistryAccess registries) {
        receivedData.put(blockEntity.getBlockPos(), tag);
        blockEntity.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, registries, tag));
    }
}
