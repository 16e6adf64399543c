// Stand-in for the game's text box: typing and backspace at the end of the text, when focused.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public String getValue() {
        return value;
    }

    /** Cut to the maximum length; the responder hears every change. */
    public void setValue(String text) {
        String next = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (next.equals(value)) return;
        value = next;
        if (responder != null) responder.accept(value);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event) {
        return isMouseOver(event.x(), event.y());
    }

    @Override
    public boolean charTyped(char character) {
        if (!focused) return false;
        // Characters always go at the end with no filtering, unlike the game's box, which inserts
        // at its cursor and drops disallowed characters.
        if (value.length() < maxLength) setValue(value + character);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Only backspace is handled, removing the last character; the game's box also moves a
        // cursor, selects text and deletes at the cursor.
        if (!focused || event.key() != GLFW.GLFW_KEY_BACKSPACE) return false;
        if (!value.isEmpty()) setValue(value.substring(0, value.length() - 1));
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        g.fill(x, y, x + width, y + height, focused ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        boolean showHint = value.isEmpty() && hint != null;
        g.text(font, showHint ? hint : Component.literal(value), x + 4, y + (height - 9) / 2, showHint ? 0xFF707070 : 0xFFE0E0E0);
    }

    @Override
    public String toString() {
        return super.toString() + " value \"" + value + "\"";
    }
}
