// Stand-in for Minecraft's Material (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

// A texture in an atlas; Baked is the resolved sprite.
public record Material(Identifier atlasLocation, Identifier texture) {
    public record Baked(Material material, TextureAtlasSprite sprite) {
    }
}
