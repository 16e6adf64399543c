// Stand-in for a sprite's contents: only its name, such as minecraft:block/stone.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public record SpriteContents(Identifier name) {
}
