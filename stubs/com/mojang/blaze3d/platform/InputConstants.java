// Stand-in for the game's input constants: only the key type that the mod names.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {}

    /**
     * Only KEYSYM; the game's enum also has SCANCODE and MOUSE.
     */
    public enum Type { KEYSYM }
}
