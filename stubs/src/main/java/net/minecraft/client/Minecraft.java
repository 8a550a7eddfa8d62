// Stand-in for Minecraft's Minecraft (the client, host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jspecify.annotations.Nullable;

/**
 * The headless client: no window and no GPU device. It connects to a player of a server in the
 * same process; tick() runs one client tick (take the server's updates, tick the level's block
 * entities, then the end-of-tick hooks of both loaders) and render() extracts one frame. The
 * thread that creates it is the render thread.
 */
public class Minecraft {
    private static @Nullable Minecraft instance;

    public final Options options = new Options();
    public final Gui gui;
    public final GameRenderer gameRenderer;
    public @Nullable ClientLevel level;
    public @Nullable LocalPlayer player;
    public @Nullable Screen screen;
    private final ItemModelResolver itemModelResolver = new ItemModelResolver();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(itemModelResolver);
    private final ModelManager modelManager = new ModelManager();
    private final DeltaTracker.Timer deltaTracker = new DeltaTracker.Timer();
    private @Nullable ClientPacketListener connection;
    private @Nullable Entity cameraEntity;
    private boolean textFilteringEnabled;

    /**
     * Unlike Minecraft's constructor, this opens no window and loads no resources or options.
     */
    public Minecraft() {
        instance = this;
        RenderSystem.initRenderThread();
        this.gui = new Gui(this);
        this.gameRenderer = new GameRenderer(this);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    // Joins the server player's game: the connection's first update creates the level and the local player.
    public void connect(ServerPlayer serverPlayer) {
        disconnect();
        connection = new ClientPacketListener(this, serverPlayer);
        connection.tick();
    }

    public void disconnect() {
        gui.setScreen(null);
        connection = null;
        level = null;
        player = null;
        cameraEntity = null;
    }

    public void tick() {
        if (connection != null) {
            connection.tick();
        }
        if (level != null) {
            level.tick();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    public void render() {
        gameRenderer.render(deltaTracker);
    }

    public @Nullable ClientPacketListener getConnection() {
        return connection;
    }

    public @Nullable Entity getCameraEntity() {
        return cameraEntity;
    }

    public void setCameraEntity(@Nullable Entity entity) {
        cameraEntity = entity;
    }

    public DeltaTracker.Timer getDeltaTracker() {
        return deltaTracker;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public ItemModelResolver getItemModelResolver() {
        return itemModelResolver;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public boolean isTextFilteringEnabled() {
        return textFilteringEnabled;
    }
}
