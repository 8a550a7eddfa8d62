// Stand-in for NeoForge's FMLEnvironment (host); not NeoForge's code, written from the quantumshards mod's calls.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    // This host is a dedicated server: it has no client classes.
    private static final Dist DIST = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {
    }

    public static Dist getDist() {
        return DIST;
    }
}
