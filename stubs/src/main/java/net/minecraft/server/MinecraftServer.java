// Stand-in for Minecraft's MinecraftServer (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jspecify.annotations.Nullable;

/**
 * The server: its levels (overworld, nether, end), the player list, the tick counter and the
 * saved data. Saved data lives in files kept by the DimensionDataStorage, chunks in each level's
 * saved chunks; stopServer writes both, and a later server built over the stopped one reads them
 * back. End-of-tick and stop are reported to both loaders' hooks (only the running loader has
 * listeners).
 */
public class MinecraftServer {
    private static final long SEED = 0L;

    protected final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final DimensionDataStorage dataStorage;
    private int tickCount;
    private boolean running = true;

    public MinecraftServer() {
        this(null);
    }

    /** A server over the saved data files and chunks that a stopped server wrote (a new world for null). */
    public MinecraftServer(@Nullable MinecraftServer stopped) {
        this.dataStorage = new DimensionDataStorage(stopped == null ? new HashMap<>() : stopped.dataStorage.files());
        this.playerList = new PlayerList(this);
        createLevels(stopped);
    }

    /** Flat levels: 64 stone layers under y=0 in the overworld, 32 under y=32 in the nether and end. */
    protected void createLevels(@Nullable MinecraftServer stopped) {
        // Flat stone layers and a fixed seed of 0, unlike Minecraft, which generates terrain from
        // the world's own seed.
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, flat(64), -64, 384, true, SEED, stopped));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, flat(32), 0, 256, false, SEED, stopped));
        levels.put(Level.END, new ServerLevel(this, Level.END, flat(32), 0, 256, false, SEED, stopped));
    }

    private static ChunkGenerator flat(int stoneLayers) {
        List<BlockState> layers = new ArrayList<>(Collections.nCopies(stoneLayers, Blocks.STONE.defaultBlockState()));
        return new ChunkGenerator(layers, 63);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public @Nullable ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.copyOf(levels.values());
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getTickCount() {
        return tickCount;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /** One server tick: every level ticks (chunks, block entities, entities), then the end-of-tick hooks run. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickCount++;
        tickChildren(hasTimeLeft);
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    protected void tickChildren(BooleanSupplier hasTimeLeft) {
        for (ServerLevel level : getAllLevels()) {
            level.tick(hasTimeLeft);
        }
    }

    /** Players leave, chunks and saved data are written, and the stop hooks run. */
    public void stopServer() {
        if (!running) {
            return;
        }
        running = false;
        playerList.removeAll();
        levels.values().forEach(ServerLevel::save);
        dataStorage.saveAndJoin();
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }
}
