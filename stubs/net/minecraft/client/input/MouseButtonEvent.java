// Stand-in for a mouse button event at GUI coordinates; button 0 is left, 1 is right.
package net.minecraft.client.input;

/**
 * The button is a bare number here, not the game's button info with modifiers.
 */
public record MouseButtonEvent(double x, double y, int button) {
}
