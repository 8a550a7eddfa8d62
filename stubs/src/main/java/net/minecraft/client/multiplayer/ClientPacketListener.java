// Stand-in for Minecraft's ClientPacketListener (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientNetworkingImpl;
import net.fabricmc.fabric.impl.networking.ServerNetworkingImpl;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundOpenSignEditorPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.FilteredText;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * The client's connection to its player on a server in the same process. Each tick it takes what
 * the server has for the client: the level (a new ClientLevel and LocalPlayer when the server
 * player is in another level), the player's position, game mode, open chest menu (and its screen,
 * closed with the menu) and menu contents (each slot copied when the server's value changed since it
 * was last taken), the tracked chunks' block entities, the custom payloads sent to the player,
 * handed to the receivers of the loader that sent them, and the game packets sent to it (the sign editor to open).
 */
public class ClientPacketListener {
    private final Minecraft minecraft;
    private final ServerPlayer serverPlayer;
    private final Map<Integer, List<ItemStack>> receivedSlots = new HashMap<>();
    private ItemStack receivedCarried = ItemStack.EMPTY;

    public ClientPacketListener(Minecraft minecraft, ServerPlayer serverPlayer) {
        this.minecraft = minecraft;
        this.serverPlayer = serverPlayer;
    }

    // The player on the server side of this connection.
    public ServerPlayer getServerPlayer() {
        return serverPlayer;
    }

    /**
     * Minecraft's listener acts only on packets it receives; this one copies the server's state
     * every tick.
     */
    public void tick() {
        ServerLevel serverLevel = serverPlayer.level();
        if (minecraft.level == null || minecraft.level.source() != serverLevel) {
            joinLevel(serverLevel);
        }
        syncPlayer(minecraft.player);
        minecraft.level.syncFrom(serverPlayer.getChunkTrackingView());
        for (CustomPacketPayload payload : ServerNetworkingImpl.drainClientbound(serverPlayer)) {
            ClientNetworkingImpl.receive(payload);
        }
        for (CustomPacketPayload payload : NetworkRegistry.drainClientbound(serverPlayer)) {
            NetworkRegistry.receiveOnClient(minecraft.player, payload);
        }
        for (Packet<?> packet : serverPlayer.connection.drainClientbound()) {
            if (packet instanceof ClientboundOpenSignEditorPacket openSignEditor) {
                handleOpenSignEditor(openSignEditor);
            }
        }
    }

    // Opens the editor for the client's copy of the sign.
    public void handleOpenSignEditor(ClientboundOpenSignEditorPacket packet) {
        if (minecraft.level.getBlockEntity(packet.pos()) instanceof SignBlockEntity sign) {
            minecraft.player.openTextEdit(sign, packet.isFrontText());
        }
    }

    private void joinLevel(ServerLevel serverLevel) {
        ClientLevel level = new ClientLevel(serverLevel);
        LocalPlayer player = new LocalPlayer(minecraft, level, this, serverPlayer.getUUID(),
                serverPlayer.getScoreboardName());
        level.addFreshEntity(player);
        receivedSlots.clear();
        receivedCarried = ItemStack.EMPTY;
        minecraft.level = level;
        minecraft.player = player;
        minecraft.setCameraEntity(player);
    }

    private void syncPlayer(LocalPlayer player) {
        player.setPos(serverPlayer.position());
        player.setYRot(serverPlayer.getYRot());
        player.setXRot(serverPlayer.getXRot());
        player.setGameMode(serverPlayer.gameMode.getGameModeForPlayer());
        player.getAbilities().instabuild = serverPlayer.getAbilities().instabuild;
        player.getInventory().setSelectedSlot(serverPlayer.getInventory().getSelectedSlot());
        syncMenu(serverPlayer.inventoryMenu, player.inventoryMenu);
        AbstractContainerMenu serverMenu = serverPlayer.containerMenu;
        if (serverMenu == serverPlayer.inventoryMenu) {
            if (player.containerMenu != player.inventoryMenu) {
                receivedSlots.remove(player.containerMenu.containerId);
                player.containerMenu = player.inventoryMenu;
                minecraft.gui.setScreen(null);
            }
        } else {
            // Only chest menus get a client menu and screen here, while Minecraft opens whatever
            // menu type the server names.
            if (player.containerMenu.containerId != serverMenu.containerId && serverMenu instanceof ChestMenu chest) {
                // The server opened a chest menu: the client opens its own over a container of its own, and its screen.
                ChestMenu menu = new ChestMenu(chest.containerId, player.getInventory(),
                        new SimpleContainer(chest.getRowCount() * 9), chest.getRowCount());
                player.containerMenu = menu;
                minecraft.gui.setScreen(new ContainerScreen(menu, player.getInventory(),
                        Component.translatable("container.chest")));
            }
            if (player.containerMenu.containerId == serverMenu.containerId
                    && player.containerMenu.slots.size() == serverMenu.slots.size()) {
                syncMenu(serverMenu, player.containerMenu);
            }
        }
        if (!ItemStack.matches(serverMenu.getCarried(), receivedCarried)) {
            receivedCarried = serverMenu.getCarried().copy();
            player.containerMenu.setCarried(receivedCarried.copy());
        }
    }

    private void syncMenu(AbstractContainerMenu serverMenu, AbstractContainerMenu localMenu) {
        List<ItemStack> received = receivedSlots.computeIfAbsent(localMenu.containerId, id -> new ArrayList<>());
        for (int index = 0; index < serverMenu.slots.size(); index++) {
            ItemStack current = serverMenu.getSlot(index).getItem();
            if (index == received.size()) {
                received.add(ItemStack.EMPTY);
            }
            if (!ItemStack.matches(current, received.get(index))) {
                received.set(index, current.copy());
                localMenu.getSlot(index).set(current.copy());
            }
        }
    }

    // The lines of a sign side the player finished editing, applied by the server's sign.
    public void sendSignUpdate(BlockPos pos, boolean isFrontText, String[] lines) {
        if (serverPlayer.level().getBlockEntity(pos) instanceof SignBlockEntity sign) {
            List<FilteredText> filtered = new ArrayList<>();
            // Each line is its own filtered text here; Minecraft sends a packet, and the server
            // runs its text filter first.
            for (String line : lines) {
                filtered.add(new FilteredText(line, line));
            }
            sign.updateSignText(serverPlayer, isFrontText, filtered);
        }
    }
}
