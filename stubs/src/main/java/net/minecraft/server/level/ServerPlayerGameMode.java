// Stand-in for Minecraft's ServerPlayerGameMode (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** A player's game mode and the block actions (use, break) that depend on it. */
public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
        updateAbilities(gameModeForPlayer);
    }

    /** Switches the game mode; false when the player already has it. */
    public boolean changeGameModeForPlayer(GameType gameType) {
        if (gameType == gameModeForPlayer) {
            return false;
        }
        gameModeForPlayer = gameType;
        updateAbilities(gameType);
        return true;
    }

    private void updateAbilities(GameType gameType) {
        Abilities abilities = player.getAbilities();
        abilities.instabuild = gameType == GameType.CREATIVE;
        abilities.invulnerable = gameType == GameType.CREATIVE || gameType == GameType.SPECTATOR;
        abilities.mayfly = gameType == GameType.CREATIVE || gameType == GameType.SPECTATOR;
        abilities.flying = gameType == GameType.SPECTATOR || abilities.flying && abilities.mayfly;
        abilities.mayBuild = gameType == GameType.SURVIVAL || gameType == GameType.CREATIVE;
    }

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

    public boolean isCreative() {
        return gameModeForPlayer == GameType.CREATIVE;
    }

    /**
     * The player breaks the block: it is removed, and outside creative, when the player has the
     * correct tool for its drops, the block's playerDestroy runs (which drops its items).
     */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || !player.getAbilities().mayBuild) {
            return false;
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        Block block = state.getBlock();
        BlockState destroyed = block.playerWillDestroy(level, pos, state, player);
        boolean removed = level.removeBlock(pos, false);
        if (isCreative()) {
            return true;
        }
        // The held tool is not damaged here, unlike Minecraft, which calls mineBlock on it before
        // the drops.
        ItemStack tool = player.getMainHandItem().copy();
        if (removed && player.hasCorrectToolForDrops(state)) {
            block.playerDestroy(level, player, pos, destroyed, blockEntity, tool);
        }
        return true;
    }

    /** The player uses the held stack in the air. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (gameModeForPlayer == GameType.SPECTATOR || stack.isEmpty()) {
            return InteractionResult.PASS;
        }
        return stack.use(level, player, hand);
    }

    /**
     * The player right-clicks a block with the stack: the block's own use comes first (unless
     * sneaking with items in hand), then the item's useOn (placing a block item).
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand,
                                       BlockHitResult hitResult) {
        if (gameModeForPlayer == GameType.SPECTATOR) {
            // Spectators always get PASS in this stub, even on a block with a menu, which
            // Minecraft's useItemOn opens for them.
            return InteractionResult.PASS;
        }
        BlockState state = level.getBlockState(hitResult.getBlockPos());
        boolean holdsItems = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        if (!(player.isSecondaryUseActive() && holdsItems)) {
            InteractionResult result = state.useItemOn(player.getItemInHand(hand), level, player, hand, hitResult);
            if (result.consumesAction()) {
                return result;
            }
            if (result instanceof InteractionResult.TryEmptyHandInteraction && hand == InteractionHand.MAIN_HAND) {
                InteractionResult withoutItem = state.useWithoutItem(level, player, hitResult);
                if (withoutItem.consumesAction()) {
                    return withoutItem;
                }
            }
        }
        if (!stack.isEmpty() && player.getAbilities().mayBuild) {
            return stack.useOn(new UseOnContext(player, hand, hitResult));
        }
        return InteractionResult.PASS;
    }
}
