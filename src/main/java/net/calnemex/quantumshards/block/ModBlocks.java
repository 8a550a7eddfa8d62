/*
 * Declares the mod's blocks as static BlockDefinition constants, each pairing a name with a block
 * constructor and a properties supplier; nothing is registered here. Four of them come with items:
 * the shard uses QuantumShardItem with properties from QuantumShardBlock.createProperties, while
 * window, trim and spiral use a plain BlockItem. The two torches have no item of their own but
 * keep loot tables, and the text block has neither an item nor a loot table override.
 */
package net.calnemex.quantumshards.block;

import net.calnemex.quantumshards.block.custom.NomaiSpiralBlock;
import net.calnemex.quantumshards.block.custom.NomaiTextBlock;
import net.calnemex.quantumshards.block.custom.NomaiTorchBlock;
import net.calnemex.quantumshards.block.custom.NomaiTrimBlock;
import net.calnemex.quantumshards.block.custom.NomaiWallTorchBlock;
import net.calnemex.quantumshards.block.custom.NomaiWindowBlock;
import net.calnemex.quantumshards.block.custom.QuantumShardBlock;
import net.calnemex.quantumshards.item.QuantumShardItem;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

public final class ModBlocks {
    /**
     * The only definition with a custom item class; its properties come from the block class
     * rather than an inline lambda.
     */
    public static final BlockDefinition<QuantumShardBlock> QUANTUM_SHARD = BlockDefinition.withItem(
            "quantum_shard",
            QuantumShardBlock::new,
            QuantumShardBlock::createProperties,
            QuantumShardItem::new
    );
    /**
     * Drops only with the correct tool; hardness 2.0 and blast resistance 6.0, and noOcclusion
     * keeps neighbouring faces rendered behind the window.
     */
    public static final BlockDefinition<NomaiWindowBlock> NOMAI_WINDOW = BlockDefinition.withDefaultItem(
            "nomai_window",
            NomaiWindowBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.SAND)
                    .instrument(NoteBlockInstrument.BASEDRUM)
                    .requiresCorrectToolForDrops()
                    .strength(2.0F, 6.0F)
                    .noOcclusion()
    );
    /**
     * Trim and spiral share identical properties: no collision, broken instantly, light level 1 in
     * every state, and destroyed rather than pushed by pistons.
     */
    public static final BlockDefinition<NomaiTrimBlock> NOMAI_TRIM = BlockDefinition.withDefaultItem(
            "nomai_trim",
            NomaiTrimBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .noCollision()
                    .instabreak()
                    .mapColor(MapColor.FIRE)
                    .lightLevel(state -> 1)
                    .noOcclusion()
                    .pushReaction(PushReaction.DESTROY)
                    .sound(SoundType.CACTUS_FLOWER)
    );
    public static final BlockDefinition<NomaiSpiralBlock> NOMAI_SPIRAL = BlockDefinition.withDefaultItem(
            "nomai_spiral",
            NomaiSpiralBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .noCollision()
                    .instabreak()
                    .mapColor(MapColor.FIRE)
                    .lightLevel(state -> 1)
                    .noOcclusion()
                    .pushReaction(PushReaction.DESTROY)
                    .sound(SoundType.CACTUS_FLOWER)
    );
    /**
     * Both torches emit light level 14 and share one property set; without items they still get
     * loot tables at blocks/nomai_torch and blocks/nomai_wall_torch.
     */
    public static final BlockDefinition<NomaiTorchBlock> NOMAI_TORCH = BlockDefinition.withoutItem(
            "nomai_torch",
            NomaiTorchBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .noCollision()
                    .instabreak()
                    .lightLevel(state -> 14)
                    .sound(SoundType.BONE_BLOCK)
                    .pushReaction(PushReaction.DESTROY)
    );
    public static final BlockDefinition<NomaiWallTorchBlock> NOMAI_WALL_TORCH = BlockDefinition.withoutItem(
            "nomai_wall_torch",
            NomaiWallTorchBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .noCollision()
                    .instabreak()
                    .lightLevel(state -> 14)
                    .sound(SoundType.BONE_BLOCK)
                    .pushReaction(PushReaction.DESTROY)
    );
    /**
     * noLootTable here and the withoutItemAndLootTable factory agree: because hasLootTable is
     * false, properties() does not replace the no-loot setting with a blocks/ key.
     */
    public static final BlockDefinition<NomaiTextBlock> NOMAI_TEXT = BlockDefinition.withoutItemAndLootTable(
            "nomai_text",
            NomaiTextBlock::new,
            () -> BlockBehaviour.Properties.of()
                    .lightLevel(state -> 0)
                    .noLootTable()
                    .instabreak()
                    .noCollision()
                    .sound(SoundType.EMPTY)
                    .noOcclusion()
    );

    private ModBlocks() {
    }
}
