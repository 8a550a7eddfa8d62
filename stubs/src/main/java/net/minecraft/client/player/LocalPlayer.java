// Stand-in for Minecraft's LocalPlayer (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.SignEditScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.entity.SignBlockEntity;

// The player this client controls; its connection keeps it in step with its server player.
public class LocalPlayer extends Player {
    private final Minecraft minecraft;
    public final ClientPacketListener connection;
    private GameType gameMode = GameType.SURVIVAL;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, UUID uuid, String name) {
        super(level, uuid, name);
        this.minecraft = minecraft;
        this.connection = connection;
    }

    @Override
    public ClientLevel level() {
        return (ClientLevel) super.level();
    }

    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    // Opens the sign editor on the given side of the sign.
    @Override
    public void openTextEdit(SignBlockEntity sign, boolean isFrontText) {
        // Hanging signs also get this screen here, while Minecraft opens its hanging sign editor
        // for them.
        minecraft.gui.setScreen(new SignEditScreen(sign, isFrontText, minecraft.isTextFilteringEnabled()));
    }
}
