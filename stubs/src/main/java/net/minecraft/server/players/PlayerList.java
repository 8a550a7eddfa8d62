// Stand-in for Minecraft's PlayerList (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

/** The players connected to the server. */
public class PlayerList {
    private final MinecraftServer server;
    private final Map<UUID, ServerPlayer> playersByUuid = new LinkedHashMap<>();
    private int viewDistance = 2;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** A player joins: it gets a connection, enters its level and is sent its inventory. */
    public void placeNewPlayer(ServerPlayer player) {
        new ServerGamePacketListenerImpl(server, player);
        playersByUuid.put(player.getUUID(), player);
        player.level().addNewPlayer(player);
        player.initInventoryMenu();
    }

    /** A player leaves: its open menu closes and it leaves its level. */
    public void remove(ServerPlayer player) {
        player.doCloseContainer();
        ServerLevel level = player.level();
        player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        level.removeEntity(player);
        playersByUuid.remove(player.getUUID());
    }

    public void removeAll() {
        for (ServerPlayer player : getPlayers()) {
            remove(player);
        }
    }

    /**
     * Returns a copy here, unlike Minecraft, which hands out its live list; the loop in removeAll
     * relies on the copy.
     */
    public List<ServerPlayer> getPlayers() {
        return new ArrayList<>(playersByUuid.values());
    }

    public @Nullable ServerPlayer getPlayer(UUID uuid) {
        return playersByUuid.get(uuid);
    }

    public int getViewDistance() {
        return viewDistance;
    }

    /** Chunks within this many chunks of a player stay loaded and are tracked by it. */
    public void setViewDistance(int viewDistance) {
        this.viewDistance = viewDistance;
        for (ServerLevel level : server.getAllLevels()) {
            level.getChunkSource().setViewDistance(viewDistance);
        }
    }
}
