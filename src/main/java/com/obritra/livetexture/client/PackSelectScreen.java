/*
 * A screen that lists the packs from PackManager as buttons, stars and disables the active one,
 * and offers a name box for creating a new pack or renaming the active one. Each action goes
 * through PackManager, reports its result in chat through LiveTextureClient.msg, and then calls
 * rebuildWidgets. Rebuilding runs init again, so the list and the star show the new state.
 */
package com.obritra.livetexture.client;

import java.io.IOException;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Lists all packs. Click one to make it the active edit target.
 * "Create new" makes a new pack from the typed name and selects it.
 */
public class PackSelectScreen extends Screen {

    /**
     * Each row is a 20-pixel-tall button plus a 2-pixel gap.
     */
    private static final int ROW_HEIGHT = 22;

    private final Screen parent;
    private EditBox nameField;

    public PackSelectScreen(Screen parent) {
        super(Component.literal("Live Texture Packs"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int cx = this.width / 2;
        List<String> packs = PackManager.listPacks();
        String active = PackManager.activePackName();

        // The list starts below the title at 14 and the subtitle at 28. It stops above the name
        // box, which sits at height - 88.
        int y = 44;
        int bottom = this.height - 92;
        for (String p : packs) {
            // A row is added only if it ends by bottom. For example, with height 240, bottom is
            // 148, so rows go at 44, 66, 88 and 110, and the loop breaks at 132 because 132 > 126.
            // Packs past that point get no button.
            if (y > bottom - ROW_HEIGHT) break;
            boolean isActive = p.equals(active);
            Component label = isActive ? Component.literal("* " + p).withStyle(ChatFormatting.YELLOW)
                    : Component.literal(p);
            // Each lambda captures its own p, so every button selects the pack of its own row.
            Button b = addRenderableWidget(Button.builder(label, btn -> select(p))
                    .bounds(cx - 100, y, 200, 20).build());
            // The active pack's button is disabled, so it can't be selected again.
            b.active = !isActive;
            y += ROW_HEIGHT;
        }

        // Name box with create/rename buttons.
        nameField = new EditBox(this.font, cx - 100, this.height - 88, 200, 20, Component.literal("Pack name"));
        nameField.setMaxLength(32);
        nameField.setHint(Component.literal("Type a pack name...").withStyle(ChatFormatting.DARK_GRAY));
        addRenderableWidget(nameField);

        addRenderableWidget(Button.builder(Component.literal("Create new"), b -> create())
                .bounds(cx - 100, this.height - 64, 98, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Rename active"), b -> rename())
                .bounds(cx + 2, this.height - 64, 98, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Shortcuts"), b -> this.minecraft.setScreenAndShow(new WelcomeScreen(this)))
                .bounds(cx - 100, this.height - 34, 98, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .bounds(cx + 2, this.height - 34, 98, 20).build());
    }

    private void select(String pack) {
        PackManager.setActivePack(this.minecraft, pack);
        LiveTextureClient.msg(this.minecraft, "Now editing pack: " + pack, ChatFormatting.GREEN);
        // Rebuilding moves the star and re-enables the button of the pack that was active before.
        this.rebuildWidgets();
    }

    private void create() {
        String name = this.nameField.getValue().trim();
        if (name.isEmpty()) {
            LiveTextureClient.msg(this.minecraft, "Type a name for the new pack first.", ChatFormatting.YELLOW);
            return;
        }
        // The sanitized name is used from here on, so messages show it and not the typed text.
        String clean = PackManager.sanitize(name);
        try {
            // The pack is selected only after createPack succeeds. On an IOException the box keeps
            // its text so it can be retried.
            PackManager.createPack(clean);
            PackManager.setActivePack(this.minecraft, clean);
            LiveTextureClient.msg(this.minecraft, "Created pack: " + clean, ChatFormatting.GREEN);
            this.nameField.setValue("");
            this.rebuildWidgets();
        } catch (IOException e) {
            LiveTextureClient.msg(this.minecraft, "Couldn't create pack: " + e.getMessage(), ChatFormatting.RED);
        }
    }

    /** Rename the active pack to the name in the box. */
    private void rename() {
        String name = this.nameField.getValue().trim();
        if (name.isEmpty()) {
            LiveTextureClient.msg(this.minecraft, "Type the new name first.", ChatFormatting.YELLOW);
            return;
        }
        // The source is whatever pack is active at click time.
        String from = PackManager.activePackName();
        String to = PackManager.sanitize(name);
        try {
            PackManager.renamePack(this.minecraft, from, to);
            LiveTextureClient.msg(this.minecraft, "Renamed " + from + " to " + to, ChatFormatting.GREEN);
            this.nameField.setValue("");
            this.rebuildWidgets();
        } catch (IOException e) {
            LiveTextureClient.msg(this.minecraft, "Couldn't rename: " + e.getMessage(), ChatFormatting.RED);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // The default screen rendering runs first, so the two text lines below are drawn over it.
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        g.centeredText(this.font, this.title, this.width / 2, 14, 0xFFFFFFFF);
        g.centeredText(this.font,
                Component.literal("Edits go into the starred pack. Only it stays enabled.").withStyle(ChatFormatting.GRAY),
                this.width / 2, 28, 0xFFAAAAAA);
    }

    @Override
    public void onClose() {
        // Going back shows the screen that opened this one instead of closing every screen.
        this.minecraft.setScreenAndShow(this.parent);
    }
}
