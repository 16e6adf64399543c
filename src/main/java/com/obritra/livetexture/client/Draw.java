package com.obritra.livetexture.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Small drawing helpers shared by the screens. */
public final class Draw {
    private Draw() {}

    /** A one-pixel outline of the w x h box at x, y. */
    public static void border(GuiGraphicsExtractor g, int x, int y, int w, int h, int color) {
        g.fill(x, y, x + w, y + 1, color);
        g.fill(x, y + h - 1, x + w, y + h, color);
        // The side strips run from y + 1 to y + h - 1, so the corners are not filled twice.
        g.fill(x, y + 1, x + 1, y + h - 1, color);
        g.fill(x + w - 1, y + 1, x + w, y + h - 1, color);
    }
}
