// Stand-in for Minecraft's TextureAtlasSprite (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

// A sprite placed in a texture atlas at (x, y).
public final class TextureAtlasSprite {
    private final Identifier atlasLocation;
    private final SpriteContents contents;
    private final int x;
    private final int y;

    public TextureAtlasSprite(Identifier atlasLocation, SpriteContents contents, int x, int y) {
        this.atlasLocation = atlasLocation;
        this.contents = contents;
        this.x = x;
        this.y = y;
    }

    public SpriteContents contents() {
        return contents;
    }

    @Override
    public String toString() {
        return "TextureAtlasSprite[" + contents.name() + " in " + atlasLocation + " at " + x + "," + y + "]";
    }
}
