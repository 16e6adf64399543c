// Stand-in for the game's item display contexts: only the one the mod names.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    GUI
}
