// Stand-in for Minecraft's SoundEvent (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/**
 * Lacks Minecraft's optional fixed range.
 */
public record SoundEvent(Identifier location) {
}
