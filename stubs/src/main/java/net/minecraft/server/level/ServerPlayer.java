// Stand-in for Minecraft's ServerPlayer (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.network.protocol.game.ClientboundOpenSignEditorPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.entity.SignBlockEntity;

import org.jspecify.annotations.Nullable;

/**
 * A player on the server: a game mode, a connection, and the menus it opens. Every opened menu
 * (and the inventory menu when the player joins) goes through initMenu before it becomes
 * containerMenu.
 */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    public ServerGamePacketListenerImpl connection;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    @Override
    public void tick() {
        super.tick();
        containerMenu.broadcastChanges();
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    public boolean setGameMode(GameType gameType) {
        return gameMode.changeGameModeForPlayer(gameType);
    }

    /** The chunks sent to this player: those within the view distance around it. */
    public ChunkTrackingView getChunkTrackingView() {
        return ChunkTrackingView.of(ChunkPos.containing(blockPosition()), server.getPlayerList().getViewDistance());
    }

    /** Asks the player's client to open the editor for the sign. */
    @Override
    public void openTextEdit(SignBlockEntity sign, boolean isFrontText) {
        connection.send(new ClientboundOpenSignEditorPacket(sign.getBlockPos(), isFrontText));
    }

    // ---- menus ----

    /** Called when the player joins: the inventory menu's contents are sent. */
    public void initInventoryMenu() {
        initMenu(inventoryMenu);
    }

    private void initMenu(AbstractContainerMenu menu) {
        menu.sendAllDataToRemote();
    }

    private void nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
    }

    /** Opens the provider's menu (closing any open one) and returns its container id. */
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        nextContainerCounter();
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        // No ClientboundOpenScreenPacket is sent here, unlike Minecraft's openMenu, which sends
        // one to the client before the menu's contents.
        initMenu(menu);
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }

    @Override
    public void closeContainer() {
        // Minecraft's closeContainer first sends the client a ClientboundContainerClosePacket;
        // this stub sends none.
        doCloseContainer();
    }

    /** The open menu is told it closed (returning its carried stack) and the inventory menu is open again. */
    public void doCloseContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }
}
