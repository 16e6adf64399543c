// Stand-in for a sprite on the texture atlas; no atlas is stitched.
package net.minecraft.client.renderer.texture;

public record TextureAtlasSprite(SpriteContents contents) {
}
