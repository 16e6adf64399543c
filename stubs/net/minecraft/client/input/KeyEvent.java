// Stand-in for a key press: the GLFW key code and modifier bits.
package net.minecraft.client.input;

/**
 * No scancode here, unlike the game's key event.
 */
public record KeyEvent(int key, int modifiers) {
}
