// Stand-in for Minecraft's CharacterEvent (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.input;

// A typed character (Unicode code point) and the modifier bits held.
public record CharacterEvent(int codepoint, int modifiers) {
}
