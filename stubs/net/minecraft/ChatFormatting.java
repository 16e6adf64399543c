// Stand-in for the game's text formats: the stand-in prints and draws text in plain colours.
package net.minecraft;

public enum ChatFormatting {
    /**
     * Eight values only; the game's enum has sixteen colours plus styles.
     */
    DARK_GRAY, GRAY, GREEN, RED, LIGHT_PURPLE, YELLOW, GOLD, WHITE
}
