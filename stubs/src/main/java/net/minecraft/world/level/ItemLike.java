// Stand-in for Minecraft's ItemLike (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
