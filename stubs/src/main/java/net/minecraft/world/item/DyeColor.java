// Stand-in for Minecraft's DyeColor (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/**
 * Unlike Minecraft's DyeColor, entries here carry only a serialized name, with no id or colour
 * values.
 */
public enum DyeColor implements StringRepresentable {
    WHITE("white"),
    ORANGE("orange"),
    MAGENTA("magenta"),
    LIGHT_BLUE("light_blue"),
    YELLOW("yellow"),
    LIME("lime"),
    PINK("pink"),
    GRAY("gray"),
    LIGHT_GRAY("light_gray"),
    CYAN("cyan"),
    PURPLE("purple"),
    BLUE("blue"),
    BROWN("brown"),
    GREEN("green"),
    RED("red"),
    BLACK("black");

    public static final Codec<DyeColor> CODEC = StringRepresentable.fromEnum(DyeColor::values);

    private final String name;

    DyeColor(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
