// Stand-in for Fabric API's creative tab output (host); not Fabric's code, written from the quantumshards mod's calls.
package net.fabricmc.fabric.api.creativetab.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

// The entries of one creative tab, in the order they were added.
public class FabricCreativeModeTabOutput {
    private final List<ItemStack> entries = new ArrayList<>();

    public void accept(ItemLike item) {
        entries.add(new ItemStack(item));
    }

    public List<ItemStack> getEntries() {
        return List.copyOf(entries);
    }
}
