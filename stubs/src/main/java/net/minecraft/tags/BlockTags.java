// Stand-in for Minecraft's BlockTags (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> MINEABLE_WITH_PICKAXE = TagKey.create(Registries.BLOCK,
            Identifier.withDefaultNamespace("mineable/pickaxe"));

    private BlockTags() {
    }
}
