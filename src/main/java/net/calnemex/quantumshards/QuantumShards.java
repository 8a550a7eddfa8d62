/*
 * Holds the mod namespace and builds identifiers in it, so id("nomai_torch") yields
 * quantumshards:nomai_torch.
 */
package net.calnemex.quantumshards;

import net.minecraft.resources.Identifier;

public final class QuantumShards {
    public static final String MOD_ID = "quantumshards";

    private QuantumShards() {
    }

    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
