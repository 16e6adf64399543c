// Stand-in for the game's font: an AWT font that the stand-in draws text with.
package net.minecraft.client.gui;

public final class Font {
    final java.awt.Font awt = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 9);
}
