// Stand-in for the game's launcher and the loaders' start (Fabric Loader, FML); not their code: it does
// the host's part of starting the mod and a server, and no more.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTabOutput;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;

/**
 * One started game: the mod loaded through its loader's entry points, then a server with its levels
 * and one connected player. Tests and the host example act through it as a player would.
 */
public final class Host {
    public static final UUID PLAYER_ID = UUID.fromString("00000000-0000-4000-8000-000000000001");

    private static List<ItemStack> buildingBlocks;

    public final MinecraftServer server;
    public final ServerPlayer player;

    private Host(MinecraftServer server) {
        this.server = server;
        this.player = new ServerPlayer(server, server.overworld(), PLAYER_ID, "Player");
        server.getPlayerList().placeNewPlayer(player);
    }

    /** Fabric: reads fabric.mod.json and calls every "main" entry point, once per JVM. */
    public static synchronized void loadFabric() {
        if (buildingBlocks != null) {
            return;
        }
        JsonObject mod = readModJson();
        for (JsonElement entry : mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
            ((ModInitializer) instantiate(entry.getAsString())).onInitialize();
        }
        FabricCreativeModeTabOutput output = new FabricCreativeModeTabOutput();
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.BUILDING_BLOCKS).invoker().modifyOutput(output);
        buildingBlocks = output.getEntries();
    }

    /** Loads the mod through Fabric and starts a fresh server with one player. */
    public static Host startFabric() {
        loadFabric();
        return new Host(new MinecraftServer());
    }

    /** A new server over the saved data that this one's stop wrote, as when a world is opened again. */
    public Host restart() {
        stop();
        return new Host(new MinecraftServer(server.getDataStorage().files()));
    }

    /** The Building Blocks tab as the loader's creative tab event filled it. */
    public static List<ItemStack> buildingBlocks() {
        return new ArrayList<>(buildingBlocks);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer(() -> true);
        }
    }

    public void stop() {
        server.stopServer();
    }

    private static JsonObject readModJson() {
        try (Reader reader = new InputStreamReader(
                ClassLoader.getSystemResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        } catch (Exception exception) {
            throw new IllegalStateException("fabric.mod.json could not be read", exception);
        }
    }

    private static Object instantiate(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Entry point " + className + " could not be created", exception);
        }
    }
}
