// Stand-in for Minecraft's LootTable (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.storage.loot;

/** Only named through ResourceKey<LootTable> (a block's loot table id); no drops are rolled in this host. */
public final class LootTable {
    private LootTable() {
    }
}
