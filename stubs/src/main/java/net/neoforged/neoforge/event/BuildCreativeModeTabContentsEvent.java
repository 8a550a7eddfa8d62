// Stand-in for NeoForge's BuildCreativeModeTabContentsEvent (host); not NeoForge's code, written from the quantumshards mod's calls.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

// Posted on the mod bus once per creative tab while the tab's contents are built.
public class BuildCreativeModeTabContentsEvent extends Event implements IModBusEvent {
    private final ResourceKey<CreativeModeTab> tabKey;
    private final List<ItemStack> parentEntries = new ArrayList<>();

    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tabKey) {
        this.tabKey = tabKey;
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tabKey;
    }

    /**
     * A repeated item is kept here, while Minecraft's tab builder throws on a stack added twice.
     */
    public void accept(ItemLike item) {
        parentEntries.add(new ItemStack(item));
    }

    // The entries added to the tab, in the order they were added.
    public List<ItemStack> getParentEntries() {
        return List.copyOf(parentEntries);
    }
}
