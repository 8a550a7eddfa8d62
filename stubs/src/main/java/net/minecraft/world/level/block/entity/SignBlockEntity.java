// Stand-in for Minecraft's SignBlockEntity (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.block.entity;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.network.FilteredText;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SignBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/** Holds both sides' text of a sign and which player may currently edit it. */
public class SignBlockEntity extends BlockEntity {
    // How far (in blocks, from the block's centre) an editor may be before losing the right to edit.
    private static final double MAX_EDIT_DISTANCE = 8.0;

    private UUID playerWhoMayEdit;
    private SignText frontText;
    private SignText backText;
    private boolean isWaxed;

    public SignBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        this.frontText = createDefaultSignText();
        this.backText = createDefaultSignText();
    }

    protected SignText createDefaultSignText() {
        return new SignText();
    }

    /** Whether the player stands in front of the sign's front face (within 90 degrees of it). */
    public boolean isFacingFrontText(Player player) {
        if (!(getBlockState().getBlock() instanceof SignBlock sign)) {
            return true;
        }
        Vec3 center = sign.getSignHitboxCenterPosition(getBlockState());
        Vec3 position = player.position();
        double dx = position.x - (worldPosition.getX() + center.x);
        double dz = position.z - (worldPosition.getZ() + center.z);
        float signYaw = sign.getYRotationDegrees(getBlockState());
        float towardPlayer = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        float difference = Math.abs(((towardPlayer - signYaw) % 360.0F + 540.0F) % 360.0F - 180.0F);
        return difference <= 90.0F;
    }

    public SignText getText(boolean frontText) {
        return frontText ? this.frontText : this.backText;
    }

    public SignText getFrontText() {
        return frontText;
    }

    /**
     * This always stores the text, sends an update and returns true, while Minecraft's sign
     * returns false and does nothing when the given text is already the current one.
     */
    public boolean setText(SignText text, boolean frontText) {
        if (frontText) {
            this.frontText = text;
        } else {
            this.backText = text;
        }
        markUpdated();
        return true;
    }

    /** Applies lines sent by the editing player; ignored from anyone else or on a waxed sign. */
    public void updateSignText(Player player, boolean frontText, List<FilteredText> lines) {
        if (isWaxed || level == null || !player.getUUID().equals(playerWhoMayEdit)) {
            return;
        }
        SignText text = getText(frontText);
        for (int line = 0; line < Math.min(lines.size(), SignText.LINES); line++) {
            FilteredText filtered = lines.get(line);
            // Each line becomes an unstyled literal and the player's text-filtering setting is
            // ignored, while Minecraft keeps each line's existing style.
            text = text.setMessage(line, Component.literal(filtered.raw()),
                    Component.literal(filtered.filteredOrEmpty()));
        }
        setText(text, frontText);
        setAllowedPlayerEditor(null);
    }

    public void setAllowedPlayerEditor(UUID playerWhoMayEdit) {
        this.playerWhoMayEdit = playerWhoMayEdit;
    }

    public UUID getPlayerWhoMayEdit() {
        return playerWhoMayEdit;
    }

    public boolean isWaxed() {
        return isWaxed;
    }

    /** Drops the editor once they left the level or went too far away. */
    public static void tick(Level level, BlockPos pos, BlockState state, SignBlockEntity sign) {
        UUID editor = sign.getPlayerWhoMayEdit();
        if (editor == null) {
            return;
        }
        Player player = level.getPlayerByUUID(editor);
        if (player == null || player.position().distanceTo(Vec3.atCenterOf(pos)) > MAX_EDIT_DISTANCE) {
            sign.setAllowedPlayerEditor(null);
        }
    }

    private void markUpdated() {
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        frontText = input.read("front_text", SignText.DIRECT_CODEC).orElseGet(this::createDefaultSignText);
        backText = input.read("back_text", SignText.DIRECT_CODEC).orElseGet(this::createDefaultSignText);
        isWaxed = input.getBooleanOr("is_waxed", false);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.store("front_text", SignText.DIRECT_CODEC, frontText);
        output.store("back_text", SignText.DIRECT_CODEC, backText);
        output.putBoolean("is_waxed", isWaxed);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveCustomOnly(registries);
    }
}
