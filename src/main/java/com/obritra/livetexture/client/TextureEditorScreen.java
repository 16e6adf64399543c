/*
 * Runs an in-game pixel editor for one layer of a texture. The constructor has PackManager export
 * the layer's file and reload, then reads the PNG into a row-major ARGB int array that every tool,
 * render pass and undo step works on. Mouse input is mapped to pixels through zoom and the canvas
 * origin. Each press records one undo snapshot, and drags extend that stroke with line drawing.
 * Resizing, copying another texture and undo can change the image size, so each one re-runs
 * layoutCanvas. save writes the array back to the same file and reloads; closing, switching layer
 * and opening packs save first when dirty, and opening externally always saves.
 */
package com.obritra.livetexture.client;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.lwjgl.glfw.GLFW;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;

/**
 * A tiny pixel editor for one texture. It edits a copy of the texture inside the
 * active pack, saving reloads the pack, and the original can be restored by reverting.
 */
public class TextureEditorScreen extends Screen {
    /**
     * Declaration order fixes the order of the tool buttons in init, two per row.
     * refreshToolButtons relies on that same order, matching each button to the tool at its array
     * index.
     */
    private enum Tool {
        PENCIL("Pencil"), ERASER("Eraser"), FILL("Fill"), PICKER("Pick");

        final String label;

        Tool(String label) {
            this.label = label;
        }
    }

    /** Widths the size button cycles through, wrapping back to the smallest. */
    private static final int[] RESOLUTIONS = {8, 16, 32, 64, 128};

    /**
     * Plain RGB with no alpha byte. Opacity is OR'd in wherever a swatch is drawn or chosen. The
     * 32 entries make 4 rows of SWATCH_COLUMNS.
     */
    private static final int[] PALETTE = {
        0xBE4A2F, 0xD77643, 0xEAD4AA, 0xE4A672,
        0xB86F50, 0x733E39, 0x3E2731, 0xA22633,
        0xE43B44, 0xF77622, 0xFEAE34, 0xFEE761,
        0x63C74D, 0x3E8948, 0x265C42, 0x193C3E,
        0x124E89, 0x0099DB, 0x2CE8F5, 0xFFFFFF,
        0xC0CBDC, 0x8B9BB4, 0x5A6988, 0x3A4466,
        0x262B44, 0x181425, 0xFF0044, 0x68386C,
        0xB55088, 0xF6757A, 0xE8B796, 0x000000
    };

    /**
     * Grid step of a swatch. Each swatch is drawn and hit-tested one pixel smaller, which leaves a
     * 1-pixel gap between swatches.
     */
    private static final int SWATCH_SIZE = 12;
    private static final int SWATCH_COLUMNS = 8;
    private static final int PANEL_WIDTH = 150;
    private static final int MARGIN = 10;
    private static final int BUTTON_HEIGHT = 16;
    private static final int ROW_SPACING = 18;
    /**
     * Maximum number of snapshots kept; pushUndo drops the oldest one once this many are held.
     */
    private static final int MAX_UNDO = 32;
    /** ARGB of a fully transparent pixel. */
    private static final int TRANSPARENT = 0;

    /**
     * Shown in the subtitle and passed along unchanged when cycling layers.
     */
    private final String targetName;
    /** The layers of the target, edited one at a time. */
    private final List<TextureLayer> layers;
    /**
     * Zero-based index into layers; the UI shows it as index + 1.
     */
    private final int layerIndex;
    private final TextureLayer layer;
    /** Path of the PNG file being edited inside the active pack. */
    private final Path file;

    private int imageWidth;
    private int imageHeight;
    /**
     * Row-major ARGB: pixel (x, y) sits at y * imageWidth + x. The length always equals imageWidth
     * * imageHeight, because every place that replaces the array also sets both sizes.
     */
    private int[] pixels;
    private final Deque<Snapshot> undoStack = new ArrayDeque<>();

    /**
     * Screen pixels per image pixel. layoutCanvas recomputes it and it is never below 1.
     */
    private int zoom = 1;
    private int canvasX;
    private int canvasY;
    private int panelX;
    private int paletteY;

    private Tool tool = Tool.PENCIL;
    /**
     * Full ARGB, starting as opaque black. The hex field and the picker can set an alpha below
     * 0xFF.
     */
    private int currentColor = 0xFF000000;
    private boolean showGrid = true;
    /**
     * Set by any change to the pixels. Cleared only by a successful save or by revert.
     */
    private boolean dirty = false;
    /**
     * Image pixel last painted in the current stroke. -1 means no stroke started inside the
     * canvas.
     */
    private int lastPixelX = -1;
    private int lastPixelY = -1;

    private EditBox hexField;
    private Button[] toolButtons;
    private Button sizeButton;

    /**
     * Exports and reloads before reading, so the file being read is the pack copy that save will
     * later overwrite. Any read failure is thrown to the caller, and no screen is created.
     */
    public TextureEditorScreen(String targetName, List<TextureLayer> layers, int layerIndex) throws IOException {
        super(Component.literal("Live Texture Editor"));
        this.targetName = targetName;
        this.layers = layers;
        this.layerIndex = layerIndex;
        this.layer = layers.get(layerIndex);
        Minecraft mc = Minecraft.getInstance();
        this.file = PackManager.exportTexture(mc, layer.fileId());
        PackManager.reload(mc);
        TextureWatcher.watch(file);

        // ImageIO.read returns null instead of throwing when no reader accepts the file, so that
        // case is turned into an IOException here.
        BufferedImage image = ImageIO.read(file.toFile());
        if (image == null) {
            throw new IOException("couldn't read " + file.getFileName());
        }
        this.imageWidth = image.getWidth();
        this.imageHeight = image.getHeight();
        this.pixels = new int[imageWidth * imageHeight];
        // The scan size equals imageWidth, which produces exactly the row-major layout the rest of
        // the class indexes by.
        image.getRGB(0, 0, imageWidth, imageHeight, pixels, 0, imageWidth);
    }

    @Override
    protected void init() {
        // Must run before any widget is placed, since panelX positions the whole right-hand panel.
        layoutCanvas();

        // Two columns with a 6-pixel gap: (150 - 6) / 2 = 72, so the right column starts at panelX
        // + 78.
        int halfWidth = (PANEL_WIDTH - 6) / 2;
        int rightX = panelX + halfWidth + 6;
        int y = 26;

        toolButtons = new Button[Tool.values().length];
        Tool[] tools = Tool.values();
        for (int i = 0; i < tools.length; i++) {
            Tool t = tools[i];
            // Index i goes to column i % 2 and row i / 2. The four tools fill two rows starting at
            // y = 26.
            toolButtons[i] = addRenderableWidget(Button.builder(Component.literal(t.label), b -> selectTool(t))
                .bounds(panelX + (i % 2) * (halfWidth + 6), y + (i / 2) * ROW_SPACING, halfWidth, BUTTON_HEIGHT)
                .build());
        }
        // Moves y from 26 to 74. This puts the hex field on the same row as the colour preview,
        // which extractRenderState draws at y 74 in the right column.
        y += 48;

        hexField = new EditBox(font, panelX, y, halfWidth, BUTTON_HEIGHT, Component.literal("hex"));
        // Eight characters fit AARRGGBB, or '#' plus RRGGBB.
        hexField.setMaxLength(8);
        hexField.setResponder(this::onHexTyped);
        addRenderableWidget(hexField);
        // Shows the current colour in the new field. currentColor survives re-initialisation of
        // the screen, and the field does not.
        syncHexField();
        y += ROW_SPACING + 2;

        paletteY = y;
        // The palette is drawn rather than built from widgets, so only its height is reserved
        // here: 32 / 8 = 4 rows * 12 px + 6 px = 54.
        y += (PALETTE.length / SWATCH_COLUMNS) * SWATCH_SIZE + 6;

        sizeButton = addRenderableWidget(Button.builder(sizeLabel(), b -> cycleResolution())
            .bounds(panelX, y, halfWidth, BUTTON_HEIGHT).build());
        addRenderableWidget(Button.builder(Component.literal("Grid"), b -> showGrid = !showGrid)
            .bounds(rightX, y, halfWidth, BUTTON_HEIGHT).build());
        y += ROW_SPACING;

        addRenderableWidget(Button.builder(Component.literal("Packs..."), b -> openPacks())
            .bounds(panelX, y, halfWidth, BUTTON_HEIGHT).build());
        addRenderableWidget(Button.builder(Component.literal("Copy from..."), b -> openTexturePicker())
            .bounds(rightX, y, halfWidth, BUTTON_HEIGHT).build());
        y += ROW_SPACING;

        // Only a target with several layers gets a layer button. Every row below it shifts down
        // when the button is present.
        if (layers.size() > 1) {
            addRenderableWidget(Button.builder(
                    Component.literal("Layer " + (layerIndex + 1) + "/" + layers.size() + ": next"),
                    b -> cycleLayer())
                .bounds(panelX, y, PANEL_WIDTH, BUTTON_HEIGHT).build());
            y += ROW_SPACING;
        }

        addRenderableWidget(Button.builder(Component.literal("Undo"), b -> undo())
            .bounds(panelX, y, halfWidth, BUTTON_HEIGHT).build());
        addRenderableWidget(Button.builder(Component.literal("Open in app"), b -> openExternally())
            .bounds(rightX, y, halfWidth, BUTTON_HEIGHT).build());
        y += ROW_SPACING;

        addRenderableWidget(Button.builder(Component.literal("Revert this texture"), b -> revert())
            .bounds(panelX, y, PANEL_WIDTH, BUTTON_HEIGHT).build());
        y += ROW_SPACING;

        // save clears dirty when it succeeds, so onClose saves a second time only if this save
        // failed.
        addRenderableWidget(Button.builder(Component.literal("Save & Close"), b -> {
                save();
                onClose();
            })
            .bounds(panelX, y, PANEL_WIDTH, BUTTON_HEIGHT).build());

        // Marks the current tool, which also survives re-initialisation.
        refreshToolButtons();
    }

    /** Position the panel and fit the image into the space left of it. */
    private void layoutCanvas() {
        panelX = width - PANEL_WIDTH - MARGIN;
        int areaWidth = panelX - MARGIN * 2;
        int areaHeight = height - MARGIN * 2 - 40;
        // Example: in an 854x480 window, panelX = 694, the area is 674x420, and a 16x16 image gets
        // zoom min(42, 26) = 26. Because zoom never drops below 1, an image larger than the area
        // is drawn at 1:1 and extends past it.
        zoom = Math.max(1, Math.min(areaWidth / imageWidth, areaHeight / imageHeight));
        canvasX = MARGIN + (areaWidth - imageWidth * zoom) / 2;
        // Besides the margin, 30 pixels are reserved for the header lines. In the example above,
        // canvasX = 10 + (674 - 416) / 2 = 139 and canvasY = 40 + (420 - 416) / 2 = 42.
        canvasY = MARGIN + 30 + (areaHeight - imageHeight * zoom) / 2;
    }

    private void selectTool(Tool t) {
        tool = t;
        refreshToolButtons();
    }

    /**
     * Rebuilds every label from scratch, so the previous tool's highlight is removed.
     */
    private void refreshToolButtons() {
        Tool[] tools = Tool.values();
        for (int i = 0; i < toolButtons.length; i++) {
            boolean active = tools[i] == tool;
            toolButtons[i].setMessage(active
                ? Component.literal("> " + tools[i].label).withStyle(ChatFormatting.YELLOW)
                : Component.literal(tools[i].label));
        }
    }

    private Component sizeLabel() {
        return Component.literal("Size: " + imageWidth + "x");
    }

    /** Switch to editing the next layer, keeping targetName for display. */
    private void cycleLayer() {
        // The new screen re-exports and re-reads files, so unsaved pixels would be lost without
        // saving first.
        if (dirty) {
            save();
        }
        try {
            // Wraps to the first layer after the last, e.g. index 2 of 3 becomes (2 + 1) % 3 = 0.
            // If the constructor throws, the error goes to chat and this screen stays open.
            minecraft.setScreenAndShow(new TextureEditorScreen(targetName, layers, (layerIndex + 1) % layers.size()));
        } catch (IOException e) {
            LiveTextureClient.msg(minecraft, "Couldn't switch layer: " + e, ChatFormatting.RED);
        }
    }

    private void openPacks() {
        if (dirty) {
            save();
        }
        minecraft.setScreenAndShow(new PackSelectScreen(null));
    }

    private void openTexturePicker() {
        // copyFrom is passed as the callback that receives an Identifier. This screen is also
        // passed to the picker.
        minecraft.setScreenAndShow(new TexturePickerScreen(this, layer.fileId(), this::copyFrom));
    }

    /**
     * Replace the working image with another loaded texture, so you can
     * base an edit on it. It stays a single undo step, and is only written once you
     * save.
     */
    private void copyFrom(Identifier sourceFileId) {
        try {
            Resource resource = minecraft.getResourceManager().getResource(sourceFileId)
                .orElseThrow(() -> new IOException("couldn't load " + sourceFileId));
            BufferedImage image;
            try (InputStream in = resource.open()) {
                image = ImageIO.read(in);
            }
            if (image == null) {
                throw new IOException("that texture isn't a readable image");
            }

            // The snapshot is taken only after the image has been read, so a failed copy adds no
            // undo step.
            pushUndo();
            imageWidth = image.getWidth();
            imageHeight = image.getHeight();
            pixels = new int[imageWidth * imageHeight];
            image.getRGB(0, 0, imageWidth, imageHeight, pixels, 0, imageWidth);
            dirty = true;
            // The copied texture can have a different size, so zoom, the canvas position and the
            // size label must follow it.
            layoutCanvas();
            // Guards against being called before init has created the button.
            if (sizeButton != null) {
                sizeButton.setMessage(sizeLabel());
            }
            LiveTextureClient.msg(minecraft, "Copied " + shortName(sourceFileId) + " onto " + layer.fileName()
                + " \u2014 edit it, then save.", ChatFormatting.GREEN);
        } catch (Exception e) {
            LiveTextureClient.msg(minecraft, "Couldn't copy that texture: " + e.getMessage(), ChatFormatting.RED);
        }
    }

    /**
     * Looks up the current width and moves to the next entry. Example: 16 is at index 1, giving
     * 32. 128 wraps to 8. A width that is not in the list leaves current at -1, giving (−1 + 1) %
     * 5 = 0, which is 8.
     */
    private void cycleResolution() {
        int current = -1;
        for (int i = 0; i < RESOLUTIONS.length; i++) {
            if (RESOLUTIONS[i] == imageWidth) {
                current = i;
                break;
            }
        }
        setResolution(RESOLUTIONS[(current + 1) % RESOLUTIONS.length]);
    }

    /** Set the working width; the height follows the aspect ratio. Undoable, saved with the rest. */
    private void setResolution(int targetWidth) {
        if (targetWidth == imageWidth) {
            return;
        }
        pushUndo();
        // Keeps the aspect ratio with rounding, e.g. 16x32 to width 64 gives round(32 * 64 / 16) =
        // 128. Math.max keeps the height at least 1.
        int targetHeight = Math.max(1, (int) Math.round((double) imageHeight * targetWidth / imageWidth));
        resample(targetWidth, targetHeight);
        sizeButton.setMessage(sizeLabel());
        LiveTextureClient.msg(minecraft, "Resized " + layer.fileName() + " to " + targetWidth + "x" + targetHeight
            + " \u2014 save to apply.", ChatFormatting.GRAY);
    }

    /** Nearest-neighbour resample of the working image to new dimensions. */
    private void resample(int newWidth, int newHeight) {
        int[] scaled = new int[newWidth * newHeight];
        for (int y = 0; y < newHeight; y++) {
            // Integer division picks the source pixel. Shrinking 16 to 8 maps x = 3 to 3 * 16 / 8
            // = 6. Growing 16 to 32 maps x = 5 to 5 * 16 / 32 = 2, so each source pixel repeats
            // twice.
            int sourceY = y * imageHeight / newHeight;
            for (int x = 0; x < newWidth; x++) {
                int sourceX = x * imageWidth / newWidth;
                scaled[y * newWidth + x] = pixels[sourceY * imageWidth + sourceX];
            }
        }
        pixels = scaled;
        imageWidth = newWidth;
        imageHeight = newHeight;
        dirty = true;
        layoutCanvas();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // The widgets are drawn first, and the text, canvas and palette follow.
        super.extractRenderState(g, mouseX, mouseY, delta);
        g.text(font, Component.literal(layer.fileName()).withStyle(ChatFormatting.WHITE), MARGIN, 10, 0xFFFFFFFF);
        // Built fresh every frame, so size, layer and unsaved state always match the current
        // fields.
        String subtitle = targetName + "  " + imageWidth + "x" + imageHeight + "  in " + PackManager.activePackName()
            + (layers.size() > 1 ? "  layer " + (layerIndex + 1) + "/" + layers.size() : "")
            + (dirty ? "  (unsaved)" : "");
        g.text(font, Component.literal(subtitle).withStyle(ChatFormatting.GRAY), MARGIN, 20, 0xFFAAAAAA);
        if (layer.tinted()) {
            g.text(font, Component.literal("Biome-tinted: in-game colours are multiplied by the biome colour")
                .withStyle(ChatFormatting.GOLD), MARGIN, 30, 0xFFFFAA00);
        }

        renderCanvas(g, mouseX, mouseY);
        renderPalette(g, mouseX, mouseY);

        g.text(font, Component.literal("Color").withStyle(ChatFormatting.GRAY), panelX, 64, 0xFFAAAAAA);
        // Same x as the right button column and as the hex field, so the preview sits beside the
        // field at y 74.
        int previewX = panelX + (PANEL_WIDTH - 6) / 2 + 6;
        int previewW = panelX + PANEL_WIDTH - previewX;
        // The checkerboard goes under the colour so that an alpha below 0xFF shows through.
        drawChecker(g, previewX, 74, previewW, BUTTON_HEIGHT, 5);
        g.fill(previewX, 74, previewX + previewW, 74 + BUTTON_HEIGHT, currentColor);
        Draw.border(g, previewX, 74, previewW, BUTTON_HEIGHT, 0xFF000000);

        g.text(font, Component.literal("L: draw   R: erase   Ctrl+Z / Ctrl+S").withStyle(ChatFormatting.DARK_GRAY),
            MARGIN, height - 12, 0xFF555555);
    }

    private void renderCanvas(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        int w = imageWidth * zoom;
        int h = imageHeight * zoom;
        // Checker cells are half a zoomed pixel, but at least 4 screen pixels.
        drawChecker(g, canvasX, canvasY, w, h, Math.max(4, zoom / 2));

        for (int y = 0; y < imageHeight; y++) {
            for (int x = 0; x < imageWidth; x++) {
                int argb = pixels[y * imageWidth + x];
                // Fully transparent pixels are skipped, which lets the checkerboard show. Partly
                // transparent pixels are filled with their alpha and blend over it.
                if ((argb >>> 24) == 0) {
                    continue;
                }
                int left = canvasX + x * zoom;
                int top = canvasY + y * zoom;
                g.fill(left, top, left + zoom, top + zoom, argb);
            }
        }

        // Lines are drawn only when zoomed cells are at least 6 px. The inclusive loops draw
        // imageWidth + 1 and imageHeight + 1 lines, covering both outer edges.
        if (showGrid && zoom >= 6) {
            for (int x = 0; x <= imageWidth; x++) {
                g.fill(canvasX + x * zoom, canvasY, canvasX + x * zoom + 1, canvasY + h, 0x22000000);
            }
            for (int y = 0; y <= imageHeight; y++) {
                g.fill(canvasX, canvasY + y * zoom, canvasX + w, canvasY + y * zoom + 1, 0x22000000);
            }
        }
        Draw.border(g, canvasX - 1, canvasY - 1, w + 2, h + 2, 0xFF000000);

        // Outlines the pixel under the cursor and prints its coordinates below the canvas, using
        // the same mapping that clicks use.
        if (inCanvas(mouseX, mouseY)) {
            int px = pixelAt(mouseX, canvasX);
            int py = pixelAt(mouseY, canvasY);
            Draw.border(g, canvasX + px * zoom, canvasY + py * zoom, zoom, zoom, 0xFFFFFFFF);
            g.text(font, Component.literal(px + ", " + py).withStyle(ChatFormatting.GRAY), canvasX, canvasY + h + 4, 0xFFAAAAAA);
        }
    }

    private void renderPalette(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        for (int i = 0; i < PALETTE.length; i++) {
            int sx = panelX + (i % SWATCH_COLUMNS) * SWATCH_SIZE;
            int sy = paletteY + (i / SWATCH_COLUMNS) * SWATCH_SIZE;
            int color = 0xFF000000 | PALETTE[i];
            // Filling one pixel short on each side leaves the gap that swatchAt also excludes.
            g.fill(sx, sy, sx + SWATCH_SIZE - 1, sy + SWATCH_SIZE - 1, color);
            boolean hovered = mouseX >= sx && mouseX < sx + SWATCH_SIZE - 1
                && mouseY >= sy && mouseY < sy + SWATCH_SIZE - 1;
            // White marks the selected swatch and grey a hovered one. Because the comparison uses
            // the opaque swatch value, a current colour with reduced alpha highlights nothing.
            if (color == currentColor || hovered) {
                Draw.border(g, sx, sy, SWATCH_SIZE - 1, SWATCH_SIZE - 1, color == currentColor ? 0xFFFFFFFF : 0xFFAAAAAA);
            }
        }
    }

    private void drawChecker(GuiGraphicsExtractor g, int x, int y, int w, int h, int cell) {
        // A grey base with lighter cells wherever (cx + cy) is odd. Math.min clips the last row
        // and column to the area.
        g.fill(x, y, x + w, y + h, 0xFF808080);
        for (int cy = 0; cy * cell < h; cy++) {
            for (int cx = 0; cx * cell < w; cx++) {
                if (((cx + cy) & 1) != 0) {
                    int left = x + cx * cell;
                    int top = y + cy * cell;
                    g.fill(left, top, Math.min(left + cell, x + w), Math.min(top + cell, y + h), 0xFFC0C0C0);
                }
            }
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        // Widgets get the click first, so buttons and the hex field are never painted through.
        if (super.mouseClicked(event, doubled)) {
            return true;
        }
        double mouseX = event.x();
        double mouseY = event.y();

        Integer swatch = swatchAt(mouseX, mouseY);
        if (swatch != null) {
            // Swatches are stored without alpha, so they always become fully opaque here.
            currentColor = 0xFF000000 | swatch;
            syncHexField();
            return true;
        }

        if (inCanvas(mouseX, mouseY)) {
            // A snapshot is taken on every press inside the canvas, for any tool, before the tool
            // runs. A whole drag therefore undoes as one step.
            pushUndo();
            int px = pixelAt(mouseX, canvasX);
            int py = pixelAt(mouseY, canvasY);
            applyTool(px, py, event.button());
            lastPixelX = px;
            lastPixelY = py;
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double offsetX, double offsetY) {
        double mouseX = event.x();
        double mouseY = event.y();
        // Fill and the picker act only on the press. Drags outside the canvas go to the widgets.
        if ((tool != Tool.PENCIL && tool != Tool.ERASER) || !inCanvas(mouseX, mouseY)) {
            return super.mouseDragged(event, offsetX, offsetY);
        }
        int px = pixelAt(mouseX, canvasX);
        int py = pixelAt(mouseY, canvasY);
        // Drawing a line from the last pixel fills the gaps that fast mouse movement would leave
        // between drag events. If the press did not start in the canvas, only the single pixel is
        // painted.
        if (lastPixelX >= 0) {
            strokeLine(lastPixelX, lastPixelY, px, py, event.button());
        } else {
            applyTool(px, py, event.button());
        }
        lastPixelX = px;
        lastPixelY = py;
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Ends the stroke, so the next drag does not connect to this one.
        lastPixelX = -1;
        lastPixelY = -1;
        return super.mouseReleased(event);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Modifiers arrive as a GLFW bit mask, so Ctrl is tested with AND.
        boolean ctrl = (event.modifiers() & GLFW.GLFW_MOD_CONTROL) != 0;
        if (ctrl && event.key() == GLFW.GLFW_KEY_Z) {
            undo();
            return true;
        }
        if (ctrl && event.key() == GLFW.GLFW_KEY_S) {
            save();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        // Every close through this method keeps the edits on disk.
        if (dirty) {
            save();
        }
        minecraft.setScreenAndShow(null);
    }

    private void applyTool(int px, int py, int button) {
        // Bresenham steps, and any direct caller, may hand in coordinates that the array cannot
        // index, so those calls are ignored here.
        if (!inBounds(px, py)) {
            return;
        }
        // The right mouse button paints transparent for pencil and fill.
        boolean rightClick = button == GLFW.GLFW_MOUSE_BUTTON_RIGHT;
        switch (tool) {
            case PENCIL -> set(px, py, rightClick ? TRANSPARENT : currentColor);
            case ERASER -> set(px, py, TRANSPARENT);
            case FILL -> floodFill(px, py, rightClick ? TRANSPARENT : currentColor);
            case PICKER -> {
                int picked = pixels[py * imageWidth + px];
                // Picking a fully transparent pixel gives opaque black instead of an invisible
                // colour. A partly transparent pixel keeps its alpha.
                currentColor = (picked >>> 24) == 0 ? 0xFF000000 : picked;
                syncHexField();
            }
        }
    }

    private void set(int px, int py, int argb) {
        int index = py * imageWidth + px;
        // Writing the same value neither changes anything nor marks the image dirty. This makes
        // re-painting a stroke's start pixel harmless.
        if (pixels[index] != argb) {
            pixels[index] = argb;
            dirty = true;
        }
    }

    /**
     * Integer line drawing covering all directions, with dy kept negative. Example, (0,0) to
     * (3,1): dx = 3, dy = -1, err = 2. It paints (0,0), (1,0), (2,1), (3,1), stepping x while 2 *
     * err >= dy and y while 2 * err <= dx.
     */
    private void strokeLine(int x0, int y0, int x1, int y1, int button) {
        int dx = Math.abs(x1 - x0);
        int dy = -Math.abs(y1 - y0);
        int sx = x0 < x1 ? 1 : -1;
        int sy = y0 < y1 ? 1 : -1;
        int err = dx + dy;
        while (true) {
            applyTool(x0, y0, button);
            if (x0 == x1 && y0 == y1) {
                break;
            }
            int e2 = 2 * err;
            if (e2 >= dy) {
                err += dy;
                x0 += sx;
            }
            if (e2 <= dx) {
                err += dx;
                y0 += sy;
            }
        }
    }

    /**
     * A 4-connected fill that matches the exact ARGB value. An explicit stack is used instead of
     * recursion, so large regions cannot overflow the call stack.
     */
    private void floodFill(int px, int py, int replacement) {
        int target = pixels[py * imageWidth + px];
        // This return is required. Without it, filled pixels would still equal the target and
        // would be pushed again forever.
        if (target == replacement) {
            return;
        }
        ArrayDeque<int[]> stack = new ArrayDeque<>();
        stack.push(new int[]{px, py});
        while (!stack.isEmpty()) {
            int[] p = stack.pop();
            int x = p[0];
            int y = p[1];
            // Neighbours are pushed without checks and may be pushed more than once. Bounds and
            // colour are tested when a point is popped, and a pixel already filled no longer
            // matches.
            if (!inBounds(x, y) || pixels[y * imageWidth + x] != target) {
                continue;
            }
            pixels[y * imageWidth + x] = replacement;
            dirty = true;
            stack.push(new int[]{x + 1, y});
            stack.push(new int[]{x - 1, y});
            stack.push(new int[]{x, y + 1});
            stack.push(new int[]{x, y - 1});
        }
    }

    private void pushUndo() {
        // push and poll work at the front of the deque, so removeLast discards the oldest
        // snapshot.
        if (undoStack.size() >= MAX_UNDO) {
            undoStack.removeLast();
        }
        // Later edits change pixels in place, so the snapshot needs its own copy.
        undoStack.push(new Snapshot(imageWidth, imageHeight, pixels.clone()));
    }

    private void undo() {
        // Returns the newest snapshot; an empty stack makes undo do nothing.
        Snapshot previous = undoStack.poll();
        if (previous == null) {
            return;
        }
        boolean resized = previous.width() != imageWidth || previous.height() != imageHeight;
        imageWidth = previous.width();
        imageHeight = previous.height();
        pixels = previous.pixels().clone();
        // Marked dirty even if the restored state matches the file, so the next close saves it.
        dirty = true;
        if (resized) {
            layoutCanvas();
            sizeButton.setMessage(sizeLabel());
        }
    }

    private void save() {
        try {
            // TYPE_INT_ARGB takes the array in the same row-major ARGB form, so nothing is
            // converted before writing the PNG.
            BufferedImage image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, imageWidth, imageHeight, pixels, 0, imageWidth);
            Files.createDirectories(file.getParent());
            try (OutputStream out = Files.newOutputStream(file)) {
                ImageIO.write(image, "PNG", out);
            }
            TextureWatcher.watch(file);
            PackManager.reload(minecraft);
            // Reached only if writing and reloading succeed. After a failure the image stays dirty
            // and the error goes to chat.
            dirty = false;
        } catch (Exception e) {
            LiveTextureClient.msg(minecraft, "Couldn't save texture: " + e, ChatFormatting.RED);
        }
    }

    /** Save, then hand the texture file to an external editor. */
    private void openExternally() {
        // Saving first means the external editor opens the current pixels, not the last saved
        // ones.
        save();
        try {
            String editor = EditorLauncher.open(file);
            LiveTextureClient.msg(minecraft, "Opened " + layer.fileName() + " in " + editor + " — saves there apply live too.", ChatFormatting.GREEN);
        } catch (IOException e) {
            LiveTextureClient.msg(minecraft, "Couldn't open an editor: " + e, ChatFormatting.RED);
        }
        // The screen closes whether or not an editor could be launched.
        minecraft.setScreenAndShow(null);
    }

    private void revert() {
        try {
            // Deleting the pack copy and reloading leaves the texture with no edited file. A
            // missing file is not an error.
            Files.deleteIfExists(file);
            PackManager.reload(minecraft);
            LiveTextureClient.msg(minecraft, "Reverted " + layer.fileName() + " to its original.", ChatFormatting.YELLOW);
            dirty = false;
            // Closes directly instead of through onClose, so the deleted file is not written back.
            minecraft.setScreenAndShow(null);
        } catch (IOException e) {
            LiveTextureClient.msg(minecraft, "Couldn't revert: " + e, ChatFormatting.RED);
        }
    }

    private void onHexTyped(String text) {
        // A leading '#' is dropped, so '#FF8800' fits in the 8-character field as six digits.
        String hex = text.startsWith("#") ? text.substring(1) : text;
        try {
            if (hex.length() == 6) {
                currentColor = 0xFF000000 | Integer.parseInt(hex, 16);
            } else if (hex.length() == 8) {
                // Integer.parseInt rejects AARRGGBB values above 7FFFFFFF, such as 80FF0000.
                // Parsing as a long and casting keeps the same 32 bits, giving 0x80FF0000. Lengths
                // other than 6 or 8 leave the colour unchanged.
                currentColor = (int) Long.parseLong(hex, 16);
            }
        } catch (NumberFormatException ignored) {
            // Half-typed hex is expected while editing.
        }
    }

    private void syncHexField() {
        if (hexField != null) {
            // Always eight uppercase digits including alpha. Locale.ROOT keeps the formatting
            // independent of the user's locale.
            hexField.setValue(String.format(Locale.ROOT, "%08X", currentColor));
        }
    }

    private Integer swatchAt(double mouseX, double mouseY) {
        for (int i = 0; i < PALETTE.length; i++) {
            int sx = panelX + (i % SWATCH_COLUMNS) * SWATCH_SIZE;
            int sy = paletteY + (i / SWATCH_COLUMNS) * SWATCH_SIZE;
            // Uses the same grid and one-pixel gap as renderPalette, so a click in a gap picks
            // nothing.
            if (mouseX >= sx && mouseX < sx + SWATCH_SIZE - 1 && mouseY >= sy && mouseY < sy + SWATCH_SIZE - 1) {
                return PALETTE[i];
            }
        }
        return null;
    }

    private boolean inCanvas(double mouseX, double mouseY) {
        // The ranges are half-open, so the pixel just past the right or bottom edge is outside.
        return mouseX >= canvasX && mouseX < canvasX + imageWidth * zoom
            && mouseY >= canvasY && mouseY < canvasY + imageHeight * zoom;
    }

    private int pixelAt(double mouse, int origin) {
        // Truncates toward zero. Example: with zoom 26 and canvasX 139, mouse x 200 gives 61 / 26
        // = 2.
        return (int) ((mouse - origin) / zoom);
    }

    private boolean inBounds(int px, int py) {
        return px >= 0 && py >= 0 && px < imageWidth && py < imageHeight;
    }

    private static String shortName(Identifier fileId) {
        // Keeps the text after the last slash, e.g. "textures/block/stone.png" becomes
        // "stone.png". A path with no slash is returned whole.
        String path = fileId.getPath();
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

    /** A single undo step: the working image at its size, then. */
    private record Snapshot(int width, int height, int[] pixels) {
    }
}
