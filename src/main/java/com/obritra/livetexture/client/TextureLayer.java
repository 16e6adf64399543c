package com.obritra.livetexture.client;

import net.minecraft.resources.Identifier;

/** One texture file that a face or item is drawn with, and whether the game tints it. */
public record TextureLayer(Identifier fileId, boolean tinted) {

    /** The file's own name, for example {@code stone.png}. */
    public String fileName() {
        String path = fileId.getPath();
        // With no slash, lastIndexOf gives -1 and the whole path is kept, for example stone.png.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** {@code minecraft:block/stone} gives {@code minecraft:textures/block/stone.png}. */
    public static Identifier spriteToFile(Identifier sprite) {
        // The namespace is kept as is; only the path gains the textures/ folder and the .png
        // extension.
        return Identifier.fromNamespaceAndPath(sprite.getNamespace(), "textures/" + sprite.getPath() + ".png");
    }
}
