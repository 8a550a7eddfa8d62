// Stand-in for Minecraft's RenderType (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.renderer.rendertype;

import java.util.Optional;

import net.minecraft.resources.Identifier;

// A named way of drawing geometry, optionally bound to a texture.
public record RenderType(String name, Optional<Identifier> texture) {
}
