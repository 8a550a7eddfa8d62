// Stand-in for Minecraft's SpriteContents (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

// The image of one sprite: its texture name and size in pixels.
public record SpriteContents(Identifier name, int width, int height) {
}
