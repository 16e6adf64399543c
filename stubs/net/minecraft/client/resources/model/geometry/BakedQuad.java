// Stand-in for a baked model quad: the side it faces, its sprite, and whether it is tinted.
package net.minecraft.client.resources.model.geometry;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

public record BakedQuad(Direction direction, MaterialInfo materialInfo) {

    public record MaterialInfo(TextureAtlasSprite sprite, boolean isTinted) {
    }
}
