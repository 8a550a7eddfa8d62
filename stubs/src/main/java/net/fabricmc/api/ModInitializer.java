// Stand-in for Fabric Loader's ModInitializer (host); not Fabric's code, written from the quantumshards mod's calls.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
