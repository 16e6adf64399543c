/*
 * Scans the resource manager once for PNG textures under the block, item and entity folders, sorts
 * them by how closely their file names match the current texture, and keeps a search-filtered copy
 * in filtered. Rendering, click hit-testing and scrolling all address filtered with the same
 * (scrollRow + row) * columns + col formula, using layout values that init recomputes from the
 * screen size. Clicking a cell hands its identifier to onPick and returns to the parent; Cancel or
 * closing returns without calling onPick.
 */
package com.obritra.livetexture.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;

/**
 * A texture browser: lists block, item and entity textures in a searchable
 * grid and hands the one you pick to a callback.
 */
public class TexturePickerScreen extends Screen {

    private static final int CELL = 36;
    private static final int PREVIEW = 32;
    private static final int GRID_TOP = 56;

    /** Roots scanned for textures. */
    private static final String[] TEXTURE_ROOTS = {"textures/block", "textures/item", "textures/entity"};

    private final Screen parent;
    private final Identifier current;
    private final Consumer<Identifier> onPick;
    private final List<Identifier> all = new ArrayList<>();
    private List<Identifier> filtered = new ArrayList<>();
    private EditBox search;
    private int scrollRow = 0;
    private int columns = 1;
    private int gridLeft;
    private int visibleRows = 1;

    public TexturePickerScreen(Screen parent, Identifier current, Consumer<Identifier> onPick) {
        super(Component.literal("Copy from another texture"));
        this.parent = parent;
        this.current = current;
        this.onPick = onPick;
    }

    @Override
    protected void init() {
        // init runs again on every resize, so the emptiness check keeps the scan to once; a scan
        // that found nothing is simply repeated.
        if (all.isEmpty()) {
            gather();
        }

        // Whole cells fit into the width minus a 40-pixel margin and are then centred: width 400
        // gives 360 / 36 = 10 columns and gridLeft 20, and height 300 gives (300 - 56 - 36) / 36 =
        // 5 rows. The floor of 1 keeps the later division by columns off zero.
        columns = Math.max(1, (this.width - 40) / CELL);
        gridLeft = (this.width - columns * CELL) / 2;
        visibleRows = Math.max(1, (this.height - GRID_TOP - 36) / CELL);

        this.search = new EditBox(this.font, this.width / 2 - 100, 28, 200, 18, Component.literal("Search"));
        this.search.setHint(Component.literal("Search textures...").withStyle(ChatFormatting.DARK_GRAY));
        // Jumping back to the top row keeps a shorter result list from being scrolled past its
        // end.
        this.search.setResponder(text -> {
            applyFilter(text);
            this.scrollRow = 0;
        });
        addRenderableWidget(this.search);

        addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> onClose())
                .bounds(this.width / 2 - 50, this.height - 26, 100, 20).build());

        // The responder only runs on edits, so filtered is filled here from the new box's value.
        applyFilter(this.search.getValue());
    }

    /** Pull in from the resource pack system — including textures added by
     *  resource packs we don't ship. */
    private void gather() {
        for (String root : TEXTURE_ROOTS) {
            Map<Identifier, Resource> found = minecraft.getResourceManager()
                    .listResources(root, id -> id.getPath().endsWith(".png"));
            all.addAll(found.keySet());
        }
        // Closest relatives first: textures whose names share the longest
        // prefix with the current one sort to the top.
        String currentName = shortName(this.current);
        // Negating the shared length puts longer matches first, and ties fall back to alphabetical
        // short name: for oak_planks, oak_log (shared oak_, 4) sorts before birch_planks (0).
        all.sort(Comparator.comparingInt((Identifier id) -> -sharedPrefix(currentName, shortName(id)))
                .thenComparing(TexturePickerScreen::shortName));
    }

    private void applyFilter(String query) {
        // Null counts as empty, and Locale.ROOT keeps lowercasing independent of the user's
        // locale.
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        if (needle.isEmpty()) {
            filtered = new ArrayList<>(all);
        } else {
            // Only the short name is searched, so folder and namespace text never match.
            filtered = all.stream()
                    .filter(id -> shortName(id).toLowerCase(Locale.ROOT).contains(needle))
                    .toList();
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        super.extractRenderState(g, mouseX, mouseY, delta);
        g.centeredText(this.font, this.title, this.width / 2, 10, 0xFFFFFFFF);

        Identifier hovered = null;
        for (int row = 0; row < visibleRows; row++) {
            for (int col = 0; col < columns; col++) {
                // This break ends only the column loop; every later row starts past the end too
                // and breaks at once.
                int idx = (scrollRow + row) * columns + col;
                if (idx >= filtered.size()) {
                    break;
                }
                Identifier id = filtered.get(idx);
                // (CELL - PREVIEW) / 2 insets each 32-pixel preview by 2 pixels inside its
                // 36-pixel cell.
                int x = gridLeft + col * CELL + (CELL - PREVIEW) / 2;
                int y = GRID_TOP + row * CELL + (CELL - PREVIEW) / 2;

                g.fill(x - 1, y - 1, x + PREVIEW + 1, y + PREVIEW + 1, 0xFF202020);
                g.blit(RenderPipelines.GUI_TEXTURED, id, x, y, 0.0F, 0.0F, PREVIEW, PREVIEW, PREVIEW, PREVIEW);

                // Hover tests only the preview square, while indexAt accepts a click anywhere in
                // the cell.
                boolean isHovered = mouseX >= x && mouseX < x + PREVIEW && mouseY >= y && mouseY < y + PREVIEW;
                if (isHovered) {
                    Draw.border(g, x - 1, y - 1, PREVIEW + 2, PREVIEW + 2, 0xFFFFFFFF);
                    hovered = id;
                }
            }
        }

        // Ceiling division: 25 textures in 10 columns gives (25 + 9) / 10 = 3 rows, and the scroll
        // hint appears only when that exceeds visibleRows.
        int totalRows = (filtered.size() + columns - 1) / columns;
        g.centeredText(this.font,
                Component.literal(filtered.size() + " textures" + (totalRows > visibleRows ? "  -  scroll to see more" : ""))
                        .withStyle(ChatFormatting.GRAY),
                this.width / 2, this.height - 38, 0xFFAAAAAA);

        if (hovered != null) {
            g.setTooltipForNextFrame(Component.literal(shortName(hovered)), mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        // Widgets such as the search box and Cancel get the click first.
        if (super.mouseClicked(event, doubled)) {
            return true;
        }
        int idx = indexAt(event.x(), event.y());
        if (idx >= 0) {
            this.onPick.accept(filtered.get(idx));
            this.minecraft.setScreenAndShow(this.parent);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int totalRows = (filtered.size() + columns - 1) / columns;
        int maxRow = Math.max(0, totalRows - visibleRows);
        // Signum makes any wheel amount move exactly one row, wheel up toward the top; the clamp
        // keeps scrollRow within 0..maxRow, so 25 textures in 10 columns with 2 visible rows allow
        // maxRow 1.
        scrollRow = Math.max(0, Math.min(maxRow, scrollRow - (int) Math.signum(verticalAmount)));
        return true;
    }

    private int indexAt(double mouseX, double mouseY) {
        // Casting truncates toward zero, so points just left of or above the grid give 0; the
        // explicit mouseX and mouseY checks reject them.
        int col = (int) ((mouseX - gridLeft) / CELL);
        int row = (int) ((mouseY - GRID_TOP) / CELL);
        if (mouseX < gridLeft || mouseY < GRID_TOP || col < 0 || col >= columns || row < 0 || row >= visibleRows) {
            return -1;
        }
        // Matches the render formula, so a click picks the texture drawn in that cell; empty cells
        // past the end return -1.
        int idx = (scrollRow + row) * columns + col;
        return idx < filtered.size() ? idx : -1;
    }

    @Override
    public void onClose() {
        this.minecraft.setScreenAndShow(this.parent);
    }

    private static String shortName(Identifier id) {
        String path = id.getPath();
        int slash = path.lastIndexOf('/');
        String name = slash >= 0 ? path.substring(slash + 1) : path;
        // For example, textures/block/oak_planks.png gives oak_planks.
        return name.endsWith(".png") ? name.substring(0, name.length() - 4) : name;
    }

    /**
     * Counts equal leading characters, stopping at the end of the shorter string.
     */
    private static int sharedPrefix(String a, String b) {
        int limit = Math.min(a.length(), b.length());
        int i = 0;
        while (i < limit && a.charAt(i) == b.charAt(i)) {
            i++;
        }
        return i;
    }
}
