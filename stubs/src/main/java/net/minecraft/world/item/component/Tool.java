// Stand-in for Minecraft's Tool component (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** What a tool item mines: the first rule whose tag holds the block says whether the block drops. */
public record Tool(List<Tool.Rule> rules) {
    public boolean isCorrectForDrops(BlockState state) {
        for (Rule rule : rules) {
            if (state.is(rule.blocks())) {
                return rule.correctForDrops();
            }
        }
        return false;
    }

    public record Rule(TagKey<Block> blocks, boolean correctForDrops) {
    }
}
