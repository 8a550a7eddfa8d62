// Stand-in for Minecraft's CreativeModeTab (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.item;

/** A creative inventory tab; the loaders fill its contents (keyed by CreativeModeTabs keys). */
public final class CreativeModeTab {
    private CreativeModeTab() {
    }
}
