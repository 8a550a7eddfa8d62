// Stand-in for the game's launcher and the loaders' start (Fabric Loader, FML); not their code: it does
// the host's part of starting the mod and a server, and no more.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTabOutput;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.GameData;
import org.jspecify.annotations.Nullable;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/**
 * One started game: the mod loaded through its loader's entry points, then a server with its levels
 * and one connected player. On the client side (-Dhost.side=CLIENT, the switch the mixin host and FML
 * read) the process's one headless client joins as that player and ticks and renders a frame after
 * each server tick. Tests and the host example act through it as a player would.
 */
public final class Host {
    public static final UUID PLAYER_ID = UUID.fromString("00000000-0000-4000-8000-000000000001");
    private static final boolean CLIENT_SIDE = "CLIENT".equalsIgnoreCase(System.getProperty("host.side", "SERVER"));

    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final String MOD_ANNOTATION = "Lnet/neoforged/fml/common/Mod;";

    private static List<ItemStack> buildingBlocks;
    private static @Nullable IEventBus modBus;
    private static @Nullable Minecraft minecraft;

    public final MinecraftServer server;
    public final ServerPlayer player;
    public final @Nullable Minecraft client;

    private Host(MinecraftServer server) {
        this.server = server;
        this.player = new ServerPlayer(server, server.overworld(), PLAYER_ID, "Player");
        server.getPlayerList().placeNewPlayer(player);
        this.client = CLIENT_SIDE ? client() : null;
        // The first tick loads the chunks around the player, as the game does before play starts.
        tick(1);
        if (client != null) {
            client.connect(player);
        }
    }

    /** Fabric: reads fabric.mod.json and calls every "main" entry point, once per JVM. */
    public static synchronized void loadFabric() {
        if (buildingBlocks != null) {
            return;
        }
        JsonObject mod = readModJson();
        // Only string entries of the first fabric.mod.json on the class path are run; Fabric
        // Loader reads every mod's file, also takes {"value": ...} objects and field or method
        // references, and runs "server" entry points on a dedicated server.
        for (JsonElement entry : mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
            ((ModInitializer) instantiate(entry.getAsString())).onInitialize();
        }
        if (CLIENT_SIDE && mod.getAsJsonObject("entrypoints").has("client")) {
            for (JsonElement entry : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                ((ClientModInitializer) instantiate(entry.getAsString())).onInitializeClient();
            }
        }
        FabricCreativeModeTabOutput output = new FabricCreativeModeTabOutput();
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.BUILDING_BLOCKS).invoker().modifyOutput(output);
        buildingBlocks = output.getEntries();
    }

    /**
     * NeoForge: reads META-INF/neoforge.mods.toml, finds the class annotated @Mod with its modId,
     * constructs it with a new mod bus and posts the registry, payload and creative tab events on it.
     * Once per JVM, and not in a JVM that loaded Fabric (the mod registers once).
     */
    public static synchronized void loadNeoForge() {
        if (buildingBlocks != null) {
            return;
        }
        URL toml = ClassLoader.getSystemResource(MODS_TOML);
        // Only the first modId is loaded, through a constructor taking just the mod bus; FML loads
        // every [[mods]] entry and also passes a ModContainer or Dist when the constructor asks
        // for them.
        String modId = readModId(toml);
        modBus = BusBuilder.builder().build();
        try {
            findModClass(toml, modId).getDeclaredConstructor(IEventBus.class).newInstance(modBus);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Mod " + modId + " could not be constructed", exception);
        }
        GameData.postRegisterEvents(modBus);
        modBus.post(new RegisterPayloadHandlersEvent());
        BuildCreativeModeTabContentsEvent tab = new BuildCreativeModeTabContentsEvent(CreativeModeTabs.BUILDING_BLOCKS);
        modBus.post(tab);
        buildingBlocks = tab.getParentEntries();
        if (CLIENT_SIDE) {
            modBus.post(new RegisterSpecialModelRendererEvent());
        }
    }

    /** The process's one client, made at the first client start (the thread that makes it renders). */
    private static synchronized Minecraft client() {
        if (minecraft == null) {
            minecraft = new Minecraft();
        }
        return minecraft;
    }

    /** The client's model load: baked block-state models, modified by the loaders' model hooks, then in use. */
    public void loadModels(Map<BlockState, BlockStateModel> baked) {
        client.getModelManager().apply(baked, modBus);
    }

    /** Loads the mod through NeoForge and starts a fresh server with one player. */
    public static Host startNeoForge() {
        loadNeoForge();
        return new Host(new MinecraftServer());
    }

    /** Loads the mod through Fabric and starts a fresh server with one player. */
    public static Host startFabric() {
        loadFabric();
        return new Host(new MinecraftServer());
    }

    /** A new server over the saved data and chunks that this one's stop wrote, as when a world is opened again. */
    public Host restart() {
        stop();
        return new Host(new MinecraftServer(server));
    }

    /** The Building Blocks tab as the running loader's creative tab event filled it. */
    public static List<ItemStack> buildingBlocks() {
        return new ArrayList<>(buildingBlocks);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer(() -> true);
            if (client != null && client.getConnection() != null) {
                client.tick();
                client.render();
            }
        }
    }

    public void stop() {
        if (client != null) {
            client.disconnect();
        }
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

    private static String readModId(URL toml) {
        try (InputStream in = toml.openStream()) {
            Matcher matcher = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"", Pattern.MULTILINE)
                    .matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!matcher.find()) {
                throw new IllegalStateException(MODS_TOML + " names no modId");
            }
            return matcher.group(1);
        } catch (Exception exception) {
            throw new IllegalStateException(MODS_TOML + " could not be read", exception);
        }
    }

    /** Scans the classes beside the mods.toml, without loading them, for @Mod(modId). */
    private static Class<?> findModClass(URL toml, String modId) {
        try (Stream<Path> files = Files.walk(Path.of(toml.toURI()).getParent().getParent())) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                String[] found = new String[1];
                new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9) {
                    private String name;

                    @Override
                    public void visit(int version, int access, String name, String signature, String superName,
                                      String[] interfaces) {
                        this.name = name;
                    }

                    @Override
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        if (!MOD_ANNOTATION.equals(descriptor)) {
                            return null;
                        }
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String key, Object value) {
                                if ("value".equals(key) && modId.equals(value)) {
                                    found[0] = name.replace('/', '.');
                                }
                            }
                        };
                    }
                }, ClassReader.SKIP_CODE);
                if (found[0] != null) {
                    return Class.forName(found[0]);
                }
            }
        } catch (Exception exception) {
            throw new IllegalStateException("The classes of mod " + modId + " could not be scanned", exception);
        }
        throw new IllegalStateException("No class is annotated @Mod(\"" + modId + "\")");
    }

    private static Object instantiate(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Entry point " + className + " could not be created", exception);
        }
    }
}
