/*
 * Shows a help page: a title, one row per shortcut pairing a key name from LiveTextureClient with
 * what it does, and two footer lines. The Got it! button and closing the screen both go through
 * dismiss, which sets seenWelcome in Config, saves only when that flag was still false, and then
 * returns to the parent screen. Because rendering calls shortcuts() each frame, the key names are
 * fetched again every frame.
 */
package com.obritra.livetexture.client;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Lists what the keys do; closing it marks the welcome as seen.
 */
public class WelcomeScreen extends Screen {

    private static final int ROW_HEIGHT = 18;
    private static final int KEY_COLUMN = 90;

    private final Screen parent;

    public WelcomeScreen(Screen parent) {
        super(Component.literal("Live Texture Pack"));
        this.parent = parent;
    }

    private record Shortcut(String key, String description) {
    }

    /**
     * Built fresh on every call, in the order the rows are drawn.
     */
    private List<Shortcut> shortcuts() {
        return List.of(
                new Shortcut(LiveTextureClient.editKeyName(), "Edit the block face or mob you're looking at"),
                new Shortcut(LiveTextureClient.itemKeyName(), "Edit the item in your hand"),
                new Shortcut(LiveTextureClient.importKeyName(), "Import a PNG onto what you're looking at"),
                new Shortcut(LiveTextureClient.revertKeyName(), "Revert it to the original texture"),
                new Shortcut(LiveTextureClient.packsKeyName(), "Create, rename and switch texture packs")
        );
    }

    @Override
    protected void init() {
        int cx = this.width / 2;
        addRenderableWidget(Button.builder(Component.literal("Got it!"), b -> dismiss())
                .bounds(cx - 60, this.height - 34, 120, 20).build());
    }

    /**
     * Saving only when the flag flips means later reopenings do not rewrite the config.
     */
    private void dismiss() {
        Config config = Config.get();
        if (!config.seenWelcome) {
            config.seenWelcome = true;
            config.save();
        }
        this.minecraft.setScreenAndShow(this.parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        super.extractRenderState(g, mouseX, mouseY, delta);
        int cx = this.width / 2;

        g.centeredText(this.font, Component.literal("Live Texture Pack").withStyle(ChatFormatting.LIGHT_PURPLE), cx, 18, 0xFFFF55FF);
        g.centeredText(this.font,
                Component.literal("Retexture blocks, items and mobs while you play").withStyle(ChatFormatting.GRAY),
                cx, 32, 0xFFAAAAAA);

        // Keys start 140 pixels left of centre with descriptions 90 pixels further right; five
        // 18-pixel rows end at y = 56 + 5 * 18 = 146.
        int left = cx - 140;
        int y = 56;
        for (Shortcut shortcut : shortcuts()) {
            g.text(this.font, Component.literal(shortcut.key()).withStyle(ChatFormatting.YELLOW), left, y, 0xFFFFFF55);
            g.text(this.font, Component.literal(shortcut.description()).withStyle(ChatFormatting.WHITE), left + KEY_COLUMN, y, 0xFFFFFFFF);
            y += ROW_HEIGHT;
        }

        // The footer follows the last row after a 6-pixel gap, so it moves down if shortcuts are
        // added.
        y += 6;
        g.centeredText(this.font,
                Component.literal("Everything you draw is saved to a resource pack in resourcepacks/")
                        .withStyle(ChatFormatting.GRAY),
                cx, y, 0xFFAAAAAA);
        g.centeredText(this.font,
                Component.literal("Rebind these in Options -> Controls. Reopen from the Packs screen.")
                        .withStyle(ChatFormatting.DARK_GRAY),
                cx, y + 12, 0xFF555555);
    }

    @Override
    public void onClose() {
        dismiss();
    }
}
