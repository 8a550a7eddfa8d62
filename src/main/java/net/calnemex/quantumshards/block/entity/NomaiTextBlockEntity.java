/*
 * A sign block entity whose text always comes out glowing and light blue, and which always treats
 * the player as facing the front side. A saved read-only flag can lock the sign against edits. The
 * flag is stored under "read_only" and reads as false when absent.
 */
package net.calnemex.quantumshards.block.entity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.network.FilteredText;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class NomaiTextBlockEntity extends SignBlockEntity {

	private boolean readOnly;

	public NomaiTextBlockEntity(BlockPos position, BlockState state) {
		super(ModBlockEntities.nomaiText(), position, state);
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		if (readOnly) {
			// Locking also drops the player currently allowed to edit.
			setAllowedPlayerEditor(null);
		}
		setChanged();
	}

	@Override
	public void updateSignText(Player player, boolean frontText, List<FilteredText> lines) {
		// Edits sent to a locked sign are discarded and the editor is cleared, so the stored text
		// stays as it was.
		if (readOnly) {
			setAllowedPlayerEditor(null);
			return;
		}
		super.updateSignText(player, frontText, lines);
	}

	@Override
	public boolean isFacingFrontText(Player player) {
		return true;
	}

	@Override
	protected SignText createDefaultSignText() {
		return blue(super.createDefaultSignText());
	}

	@Override
	public SignText getText(boolean frontText) {
		// Colour and glow are applied on every read, so text loaded or set with another colour
		// still comes out light blue and glowing.
		return blue(super.getText(frontText));
	}

	private static SignText blue(SignText text) {
		return text.setColor(DyeColor.LIGHT_BLUE).setHasGlowingText(true);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		readOnly = input.getBooleanOr("read_only", false);
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putBoolean("read_only", readOnly);
	}
}
