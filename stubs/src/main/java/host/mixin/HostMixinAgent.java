// Stand-in for the mod loader's Mixin bootstrap (host); not Fabric's or NeoForge's code. A java agent that
// boots sponge-mixin with HostMixinService, adds the mixin configs and passes loaded classes through Mixin.
package host.mixin;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Usage: -javaagent:stubs.jar[=a.mixins.json,b.mixins.json] [-Dhost.mixin.configs=a.json,b.json]
 * [-Dhost.side=SERVER|CLIENT] [-Dhost.loader=fabric|neoforge]
 */
public final class HostMixinAgent {
    private static final Logger LOGGER = LoggerFactory.getLogger("host-mixin");
    private static final String[] SKIPPED = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
        "org/objectweb/asm/", "com/google/", "org/slf4j/", "host/mixin/"};
    private static final Set<String> CONFIGS = new LinkedHashSet<>();
    private static IMixinTransformer transformer;

    private HostMixinAgent() {
    }

    public static void premain(String agentArgs, Instrumentation instrumentation) throws Exception {
        System.setProperty("mixin.service", HostMixinService.class.getName());
        MixinBootstrap.init();
        addConfigs(agentArgs);
        addConfigs(System.getProperty("host.mixin.configs"));
        if ("neoforge".equals(System.getProperty("host.loader"))) {
            addNeoForgeModConfigs();
        } else {
            addFabricModConfigs();
        }
        for (String config : CONFIGS) {
            Mixins.addConfiguration(config);
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        transformer = HostMixinService.createTransformer();
        instrumentation.addTransformer(new MixinClassFileTransformer());
        LOGGER.info("Mixin host ready: side {}, configs {}", MixinEnvironment.getCurrentEnvironment().getSide(), CONFIGS);
    }

    private static void addConfigs(String list) {
        if (list == null) {
            return;
        }
        for (String config : list.split(",")) {
            if (!config.isBlank()) {
                CONFIGS.add(config.trim());
            }
        }
    }

    /** The "mixins" array of every fabric.mod.json: "name.json" or {"config": "name.json", "environment": "client"}. */
    private static void addFabricModConfigs() throws Exception {
        String side = System.getProperty("host.side", "SERVER");
        Enumeration<URL> mods = ClassLoader.getSystemResources("fabric.mod.json");
        while (mods.hasMoreElements()) {
            URL url = mods.nextElement();
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = new JsonParser().parse(reader).getAsJsonObject();
                if (!mod.has("mixins")) {
                    continue;
                }
                for (JsonElement entry : mod.getAsJsonArray("mixins")) {
                    if (entry.isJsonPrimitive()) {
                        CONFIGS.add(entry.getAsString());
                        continue;
                    }
                    JsonObject object = entry.getAsJsonObject();
                    String environment = object.has("environment") ? object.get("environment").getAsString() : "*";
                    if (environment.equals("*") || environment.equalsIgnoreCase(side)) {
                        CONFIGS.add(object.get("config").getAsString());
                    }
                }
            }
        }
    }

    /** The config = "name.json" entries of the [[mixins]] tables in every META-INF/neoforge.mods.toml. */
    private static void addNeoForgeModConfigs() throws Exception {
        // This pattern takes any config = "..." line anywhere in the file, while FML reads mixin
        // configs only from the [[mixins]] tables.
        Pattern config = Pattern.compile("^\\s*config\\s*=\\s*\"([^\"]+)\"", Pattern.MULTILINE);
        Enumeration<URL> mods = ClassLoader.getSystemResources("META-INF/neoforge.mods.toml");
        while (mods.hasMoreElements()) {
            try (var in = mods.nextElement().openStream()) {
                Matcher matcher = config.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                while (matcher.find()) {
                    CONFIGS.add(matcher.group(1));
                }
            }
        }
    }

    private static final class MixinClassFileTransformer implements ClassFileTransformer {
        @Override
        public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
            if (className == null || loader == null || loader == ClassLoader.getPlatformClassLoader() || redefined != null) {
                return null;
            }
            for (String prefix : SKIPPED) {
                if (className.startsWith(prefix)) {
                    return null;
                }
            }
            String name = className.replace('/', '.');
            try {
                byte[] result = transformer.transformClassBytes(name, name, bytes);
                return result == bytes ? null : result;
            } catch (Throwable t) {
                // The JVM silently ignores exceptions thrown here, so log the cause and make the class load fail
                // (NoClassDefFoundError "wrong name: mixin_failed_see_log/...").
                LOGGER.error("Mixin could not transform {}", name, t);
                ClassWriter writer = new ClassWriter(0);
                writer.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC, "mixin_failed_see_log/" + className, null, "java/lang/Object", null);
                writer.visitEnd();
                return writer.toByteArray();
            }
        }
    }
}
