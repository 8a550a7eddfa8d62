// Stand-in for Minecraft's SignEditScreen (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Edits one side of a sign: four lines, typed into the selected line (Enter moves to the next,
 * Backspace deletes). Each edit shows on the client's sign at once; when the screen closes the lines
 * are sent to the server. The Done button spans (width / 2 - 100, height / 4 + 144) to
 * (width / 2 + 100, height / 4 + 164).
 */
public class SignEditScreen extends Screen {
    /**
     * Always oak here; Minecraft draws the texture of the sign's own wood type.
     */
    private static final Identifier SIGN_TEXTURE = Identifier.withDefaultNamespace("textures/entity/signs/oak.png");
    private static final Vector3fc TEXT_SCALE = new Vector3f(1.0F);

    protected final SignBlockEntity sign;
    private final boolean isFrontText;
    private final String[] messages = new String[SignText.LINES];
    private int line;

    public SignEditScreen(SignBlockEntity sign, boolean isFrontText, boolean isFiltered) {
        super(Component.translatable("sign.edit"));
        this.sign = sign;
        this.isFrontText = isFrontText;
        for (int index = 0; index < SignText.LINES; index++) {
            messages[index] = sign.getText(isFrontText).getMessage(index, isFiltered).getString();
        }
    }

    public String getMessage(int index) {
        return messages[index];
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.pose().pushMatrix();
        graphics.pose().translate(width / 2.0F, getSignYOffset());
        Vector3fc scale = getSignTextScale();
        graphics.pose().scale(scale.x(), scale.y());
        extractSignBackground(graphics);
        graphics.pose().popMatrix();
    }

    // The sign board behind the text, centred on the origin of the current pose.
    protected void extractSignBackground(GuiGraphicsExtractor graphics) {
        graphics.blit(RenderPipelines.GUI_TEXTURED_PREMULTIPLIED_ALPHA, SIGN_TEXTURE, -48, -24, 0.0F, 0.0F, 96, 48,
                24, 12, 64, 32);
    }

    protected Vector3fc getSignTextScale() {
        return TEXT_SCALE;
    }

    // The y of the sign's centre on screen.
    protected float getSignYOffset() {
        return 90.0F;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Only Enter and Backspace edit here, at the line's end; Minecraft's also moves a cursor
        // and lines with the arrow keys.
        if (event.key() == KeyEvent.KEY_ENTER) {
            line = (line + 1) % SignText.LINES;
            return true;
        }
        if (event.key() == KeyEvent.KEY_BACKSPACE) {
            String message = messages[line];
            if (!message.isEmpty()) {
                setMessage(message.substring(0, message.offsetByCodePoints(message.length(), -1)));
            }
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (Character.isISOControl(event.codepoint()) || !Character.isValidCodePoint(event.codepoint())) {
            return false;
        }
        // No width limit here, unlike Minecraft, which refuses text wider than the sign's line.
        setMessage(messages[line] + Character.toString(event.codepoint()));
        return true;
    }

    private void setMessage(String message) {
        messages[line] = message;
        sign.setText(sign.getText(isFrontText).setMessage(line, Component.literal(message)), isFrontText);
    }

    @Override
    public void removed() {
        ClientPacketListener connection = minecraft.getConnection();
        if (connection != null) {
            connection.sendSignUpdate(sign.getBlockPos(), isFrontText, messages.clone());
        }
    }
}
