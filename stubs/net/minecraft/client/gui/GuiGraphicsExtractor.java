// Stand-in for the game's GUI drawing: draws onto an image with Java 2D instead of the renderer.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;

public class GuiGraphicsExtractor {
    private final Graphics2D graphics;
    /** The texts drawn, in order, for the stand-in start's screen command. */
    public final List<String> texts = new ArrayList<>();

    public final BufferedImage image;

    public GuiGraphicsExtractor(BufferedImage image) {
        this.image = image;
        this.graphics = image.createGraphics();
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void text(Font font, Component text, int x, int y, int color) {
        texts.add(text.getString());
        graphics.setFont(font.awt);
        graphics.setColor(new Color(color, true));
        graphics.drawString(text.getString(), x, y + graphics.getFontMetrics().getAscent());
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text, x - graphics.getFontMetrics(font.awt).stringWidth(text.getString()) / 2, y, color);
    }

    /** The width x height area at u, v of a texture taken as textureWidth x textureHeight, drawn at x, y. */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
            int width, int height, int textureWidth, int textureHeight) {
        // The pipeline argument is ignored here, while the game draws with it; the image file is
        // read again on each call.
        Resource resource = Minecraft.getInstance().getResourceManager().getResource(texture).orElse(null);
        if (resource == null) return;
        try (InputStream in = resource.open()) {
            BufferedImage image = ImageIO.read(in);
            if (image == null) return;
            float scaleX = (float) image.getWidth() / textureWidth;
            float scaleY = (float) image.getHeight() / textureHeight;
            graphics.drawImage(image, x, y, x + width, y + height, (int) (u * scaleX), (int) (v * scaleY),
                    (int) ((u + width) * scaleX), (int) ((v + height) * scaleY), null);
        } catch (java.io.IOException ignored) {
            // An unreadable texture is left undrawn.
        }
    }

    public void setTooltipForNextFrame(Component text, int x, int y) {
        Font font = Minecraft.getInstance().font;
        int width = graphics.getFontMetrics(font.awt).stringWidth(text.getString());
        // Drawn at once here, where the game keeps the tooltip and draws it after the rest of the
        // screen.
        fill(x + 10, y - 14, x + 16 + width, y - 1, 0xF0100010);
        text(font, text, x + 13, y - 12, 0xFFFFFFFF);
    }
}
