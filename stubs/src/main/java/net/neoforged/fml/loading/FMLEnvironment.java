// Stand-in for NeoForge's FMLEnvironment (host); not NeoForge's code, written from the quantumshards mod's calls.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    // A dedicated server unless the host runs with -Dhost.side=CLIENT (the same switch the mixin host reads).
    private static final Dist DIST = "CLIENT".equalsIgnoreCase(System.getProperty("host.side", "SERVER"))
            ? Dist.CLIENT : Dist.DEDICATED_SERVER;

    private FMLEnvironment() {
    }

    public static Dist getDist() {
        return DIST;
    }
}
