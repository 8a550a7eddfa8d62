// Stand-in for NeoForge's Dist (host); not NeoForge's code, written from the quantumshards mod's calls.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
