// Stand-in for Minecraft's SignText (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.block.entity;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;

/** The four lines on one side of a sign, with their colour and glow; immutable. */
public final class SignText {
    public static final int LINES = 4;
    private static final Codec<List<String>> LINES_CODEC = Codec.STRING.listOf(LINES, LINES);
    // The lines are stored as their plain text.
    public static final Codec<SignText> DIRECT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            LINES_CODEC.fieldOf("messages").forGetter(text -> strings(text.messages)),
            LINES_CODEC.optionalFieldOf("filtered_messages", List.of()).forGetter(text -> text.filteredDiffers()
                    ? strings(text.filteredMessages) : List.of()),
            DyeColor.CODEC.optionalFieldOf("color", DyeColor.BLACK).forGetter(SignText::getColor),
            Codec.BOOL.optionalFieldOf("has_glowing_text", false).forGetter(SignText::hasGlowingText)
    ).apply(instance, SignText::fromStrings));

    private final Component[] messages;
    private final Component[] filteredMessages;
    private final DyeColor color;
    private final boolean hasGlowingText;

    public SignText() {
        this(emptyLines(), emptyLines(), DyeColor.BLACK, false);
    }

    public SignText(Component[] messages, Component[] filteredMessages, DyeColor color, boolean hasGlowingText) {
        this.messages = messages.clone();
        this.filteredMessages = filteredMessages.clone();
        this.color = color;
        this.hasGlowingText = hasGlowingText;
    }

    private static Component[] emptyLines() {
        Component[] lines = new Component[LINES];
        Arrays.fill(lines, Component.literal(""));
        return lines;
    }

    private static List<String> strings(Component[] lines) {
        List<String> strings = new ArrayList<>(LINES);
        for (Component line : lines) {
            strings.add(line.getString());
        }
        return strings;
    }

    private static Component[] components(List<String> strings) {
        Component[] lines = new Component[LINES];
        for (int index = 0; index < LINES; index++) {
            lines[index] = Component.literal(strings.get(index));
        }
        return lines;
    }

    /**
     * Decoding gives literal components for every line, so each line keeps only its plain text.
     * Minecraft's codec for sign lines instead encodes each line as a full text component, so
     * style and non-literal content survive a round trip there but not here.
     */
    private static SignText fromStrings(List<String> messages, List<String> filtered, DyeColor color, Boolean glowing) {
        Component[] raw = components(messages);
        return new SignText(raw, filtered.isEmpty() ? raw : components(filtered), color, glowing);
    }

    private boolean filteredDiffers() {
        return !strings(messages).equals(strings(filteredMessages));
    }

    public Component getMessage(int line, boolean filtered) {
        return (filtered ? filteredMessages : messages)[line];
    }

    public SignText setMessage(int line, Component message) {
        return setMessage(line, message, message);
    }

    public SignText setMessage(int line, Component message, Component filteredMessage) {
        Component[] newMessages = messages.clone();
        Component[] newFiltered = filteredMessages.clone();
        newMessages[line] = message;
        newFiltered[line] = filteredMessage;
        return new SignText(newMessages, newFiltered, color, hasGlowingText);
    }

    public DyeColor getColor() {
        return color;
    }

    public SignText setColor(DyeColor color) {
        return color == this.color ? this : new SignText(messages, filteredMessages, color, hasGlowingText);
    }

    public boolean hasGlowingText() {
        return hasGlowingText;
    }

    public SignText setHasGlowingText(boolean hasGlowingText) {
        return hasGlowingText == this.hasGlowingText ? this
                : new SignText(messages, filteredMessages, color, hasGlowingText);
    }

    @Override
    public String toString() {
        return "SignText" + strings(messages) + "{" + color.getSerializedName() + (hasGlowingText ? ", glowing" : "") + "}";
    }
}
