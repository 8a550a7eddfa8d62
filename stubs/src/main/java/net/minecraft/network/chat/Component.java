// Stand-in for Minecraft's Component (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.network.chat;

/** A piece of displayable text; a translatable one shows as its key in this host (no language files). */
public interface Component {
    String getString();

    static Component literal(String text) {
        return new TextComponent(text);
    }

    static Component translatable(String key) {
        return new TextComponent(key);
    }
}
