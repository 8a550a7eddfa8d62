/*
 * Subclasses the vanilla sign editor so Nomai text block entities are edited or read through it.
 * The read-only flag is taken once from the block entity at construction and then drives input
 * handling and the title key. Background drawing adds a large staff texture on a later stratum and
 * suppresses the sign board, while text scale and vertical offset are overridden to place the
 * lines over that texture.
 */
package net.calnemex.quantumshards.client.screen;

import net.calnemex.quantumshards.QuantumShards;
import net.calnemex.quantumshards.block.entity.NomaiTextBlockEntity;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.SignEditScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.SignBlockEntity;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Reuses vanilla Minecraft's sign editor for Nomai text, drawing a staff
 * preview instead of the sign and ignoring input when the text is read-only.
 */
public final class NomaiTextEditScreen extends SignEditScreen {
    public static final int TEXT_LINE_HEIGHT = 32;
    /** Line-width budget measured in GUI pixels. */
    public static final int MAX_TEXT_LINE_WIDTH = 200;
    public static final int TEXT_COLOR = 0xFF006CFF;

    private static final Identifier STAFF_PREVIEW =
            QuantumShards.id("textures/gui/nomai_staff_screen.png");

    /**
     * The preview is drawn at its native 1440-pixel size, so texels map one to one onto GUI
     * pixels.
     */
    private static final int STAFF_PREVIEW_SOURCE_SIZE = 1440;
    private static final int STAFF_PREVIEW_SIZE = STAFF_PREVIEW_SOURCE_SIZE;
    private static final int STAFF_PREVIEW_X_OFFSET = 0;
    private static final int STAFF_PREVIEW_Y_OFFSET = 350;

    private static final Vector3fc TEXT_SCALE = new Vector3f(1.0F);

    private final boolean readOnly;

    public NomaiTextEditScreen(SignBlockEntity sign, boolean front, boolean filter) {
        super(sign, front, filter);
        this.readOnly = sign instanceof NomaiTextBlockEntity nomai && nomai.isReadOnly();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        // The preview goes on a new stratum so it draws above everything the superclass drew.
        graphics.nextStratum();
        int size = STAFF_PREVIEW_SIZE;
        int x = (graphics.guiWidth() - size) / 2 + STAFF_PREVIEW_X_OFFSET;
        // The square is centered horizontally and centered 350 pixels below the Done button's
        // center; with height 480 that center is 274, giving a top edge of 274 - 720 + 350 = -96.
        int y = doneButtonCenterY() - size / 2 + STAFF_PREVIEW_Y_OFFSET;
        graphics.blit(RenderPipelines.GUI_TEXTURED_PREMULTIPLIED_ALPHA, STAFF_PREVIEW,
                x, y, 0.0F, 0.0F, size, size,
                STAFF_PREVIEW_SOURCE_SIZE, STAFF_PREVIEW_SOURCE_SIZE,
                STAFF_PREVIEW_SOURCE_SIZE, STAFF_PREVIEW_SOURCE_SIZE);
    }

    @Override
    protected void extractSignBackground(GuiGraphicsExtractor graphics) {
        // Nomai text draws no sign background.
    }

    @Override
    protected Vector3fc getSignTextScale() {
        return TEXT_SCALE;
    }

    @Override
    protected float getSignYOffset() {
        // Midway between y = 40 and the Done button's center.
        return (40.0F + doneButtonCenterY()) / 2.0F;
    }

    @Override
    public boolean keyPressed(KeyEvent input) {
        // In read-only mode every key except Escape is consumed here; Escape, and every key in
        // edit mode, reaches the sign editor.
        return readOnly && !input.isEscape() || super.keyPressed(input);
    }

    @Override
    public boolean charTyped(CharacterEvent input) {
        // Read-only mode consumes every typed character so none reach the text.
        return readOnly || super.charTyped(input);
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    @Override
    public Component getTitle() {
        return Component.translatable(readOnly
                ? "screen.quantumshards.read_nomai_text"
                : "screen.quantumshards.edit_nomai_text");
    }

    private int doneButtonCenterY() {
        return this.height / 4 + 154;
    }
}
