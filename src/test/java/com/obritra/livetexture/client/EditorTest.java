/*
 * Drives the texture editor through typed client commands and judges it by the pixels of the saved
 * pack PNG. One client is started for the whole class, with the welcome marked as seen and a small
 * shell script set as the editor command. Before each test any open screen is closed, the pack's
 * copy of stone is deleted and R reopens the editor on the stone block, so every test starts from
 * the game's all-grey 16 x 16 image. Canvas clicks go through Game.pixel, which assumes that 16 x
 * 16 size.
 */
package com.obritra.livetexture.client;

import static com.obritra.livetexture.client.Game.BLACK;
import static com.obritra.livetexture.client.Game.GREY;
import static com.obritra.livetexture.client.Game.pixel;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;

/** The editor, open on a fresh copy of stone.png (16 x 16 grey) before each test. */
class EditorTest {
    /**
     * The value the green swatch paints, as read back from a saved PNG.
     */
    private static final int GREEN = 0xFF63C74D;
    /** The palette's green swatch. */
    private static final String SWATCH = "click 533 111";
    /**
     * Path of the script that the open-in-app test expects the editor to run.
     */
    private static Path app;

    @BeforeAll
    static void world() throws Exception {
        app = Files.createTempDirectory("app").resolve("paint");
        // Writes each argument on its own line into the script's path with .args appended, so the
        // last line holds the last argument passed.
        Files.writeString(app, "#!/bin/sh\nprintf '%s\\n' \"$@\" > \"$0.args\"\n");
        app.toFile().setExecutable(true);
        // With seenWelcome true no welcome screen covers the editor after joining.
        Game.start(Game.make("{\"seenWelcome\": true, \"editorCommand\": \"" + app + "\"}"));
        Game.run("block 3 65 0 stone", "block -3 65 0 tall");
    }

    @BeforeEach
    void openOnAFreshCopy() throws Exception {
        // Escape on the editor saves, so a previous test's edits are written before the copy below
        // is deleted.
        if (Minecraft.getInstance().screen != null) Game.run("key ESC");
        // With no copy in the pack, R copies the game's grey stone again; the first test finds
        // none, hence deleteIfExists.
        Files.deleteIfExists(Game.packFile("block/stone"));
        Game.run("look 3 65.5 0.5", "key R");
    }

    /**
     * Saves first, so the pixel read reflects every edit made so far.
     */
    private static int saved(int x, int y) throws Exception {
        Game.run("key S ctrl");
        return Game.argb(Game.packFile("block/stone"), x, y);
    }

    @Test
    void pencilPaintsEraserAndTheRightButtonPaintTransparent() throws Exception {
        // Left click paints the starting colour, black; the right button paints transparent, read
        // back as 0, and pixel 3, 0 keeps its grey.
        Game.run("click " + pixel(0, 0, ""), "click " + pixel(1, 0, "right"));
        Game.click("Eraser");
        Game.run("click " + pixel(2, 0, ""));
        assertEquals(BLACK, saved(0, 0));
        assertEquals(0, saved(1, 0));
        assertEquals(0, saved(2, 0));
        assertEquals(GREY, saved(3, 0));
    }

    @Test
    void aDragLeavesNoGapsFillStaysFourConnectedAndEachIsOneUndoStep() throws Exception {
        // One press-drag-release from 0, 4 to 4, 0; the loop below needs 0,4 1,3 2,2 3,1 and 4,0
        // all black, so no diagonal cell is skipped.
        Game.run("click " + pixel(0, 4, ""), "drag " + pixel(4, 0, ""), "release " + pixel(4, 0, ""));
        Game.click("Fill");
        Game.run(SWATCH, "click " + pixel(0, 0, ""));
        for (int i = 0; i <= 4; i++) assertEquals(BLACK, saved(i, 4 - i));
        assertEquals(GREEN, saved(3, 0));
        assertEquals(GREEN, saved(0, 3));
        // From 3, 0 the only way to 4, 1 is diagonal, since 4, 0 and 3, 1 are black; staying grey
        // shows the fill never steps diagonally.
        assertEquals(GREY, saved(4, 1));

        // One undo takes back the whole fill, and the next the whole drag.
        Game.click("Undo");
        assertEquals(GREY, saved(0, 0));
        assertEquals(BLACK, saved(2, 2));
        Game.run("key Z ctrl");
        assertEquals(GREY, saved(2, 2));
        assertEquals(GREY, saved(0, 4));
    }

    @Test
    void pickingATransparentPixelGivesOpaqueBlack() throws Exception {
        Game.run(SWATCH, "click " + pixel(0, 0, "right"));
        Game.click("Pick");
        // Picking the cleared cell yields opaque black, not transparent and not the green set
        // before.
        Game.run("click " + pixel(0, 0, ""));
        Game.click("Pencil");
        Game.run("click " + pixel(1, 1, ""));
        assertEquals(BLACK, saved(1, 1));
    }

    @Test
    void undoKeepsTheLast32Steps() throws Exception {
        // 33 clicks cover cells 0 to 15 of rows 0 and 1, then 0, 2; the first is on 0, 0 and the
        // second on 1, 0.
        for (int i = 0; i < 33; i++) Game.run("click " + pixel(i % 16, i / 16, ""));
        // Forty undos exceed the limit: only the last 32 clicks go, so 0, 0 stays black while 1, 0
        // returns to grey.
        for (int i = 0; i < 40; i++) Game.run("key Z ctrl");
        assertEquals(BLACK, saved(0, 0));
        assertEquals(GREY, saved(1, 0));
    }

    @Test
    void resizingKeepsTheAspectRatioAndUndoes() throws Exception {
        Files.deleteIfExists(Game.packFile("block/tall"));
        Game.run("key ESC", "look -2 65.5 0.5", "key R");
        // One step doubles both sides, 16x32 to 32x64, keeping the 1 : 2 ratio.
        Game.click("Size: 16x");
        assertTrue(Game.run("screen").contains("| tall  32x64"));
        Game.run("key Z ctrl");
        assertTrue(Game.run("screen").contains("| tall  16x32"));
    }

    @Test
    void theHexBoxTakesSixOrEightDigits() throws Exception {
        Game.click("hex");
        for (int i = 0; i < 8; i++) Game.run("key BACKSPACE");
        // Six digits are taken as opaque, giving 0xFF00FF00; eight digits below carry their own
        // alpha, 0x80.
        Game.run("type 00FF00", "click " + pixel(0, 0, ""));
        for (int i = 0; i < 6; i++) Game.run("key BACKSPACE");
        Game.run("type 8000FF00", "click " + pixel(1, 0, ""));
        assertEquals(0xFF00FF00, saved(0, 0));
        assertEquals(0x8000FF00, saved(1, 0));
    }

    @Test
    void escapeSavesUnsavedEdits() throws Exception {
        // No Ctrl+S comes first, so the black pixel in the file shows that closing wrote the edit.
        assertTrue(Game.run("click " + pixel(5, 5, ""), "key ESC").contains("[screen] closed"));
        assertEquals(BLACK, Game.argb(Game.packFile("block/stone"), 5, 5));
    }

    @Test
    void copyFromListsBlockItemAndEntityTexturesBySharedPrefixAndSearchesShortNames() throws Exception {
        Game.click("Copy from...");
        // Game.make writes 12 PNGs, ten 16 x 16 ones plus dirt and tall, and every one is listed.
        assertTrue(Game.run("screen").contains("| 12 textures"));
        assertTrue(Game.run("click 86 74").contains("Copied stone_bricks.png onto stone.png"));

        Game.click("Copy from...");
        Game.click("Search");
        // Every path contains textures, so no hits shows the search looks at short names.
        assertTrue(Game.run("type textures", "screen").contains("| 0 textures"));
        Game.click("Cancel");
        Game.click("Copy from...");
        Game.click("Search");
        // Upper-case DIRT still finds dirt.png.
        Game.run("type DIRT");
        assertFalse(Game.run("click 20 74").contains("Copied"));
        assertTrue(Game.run("click 50 74").contains("Copied dirt.png onto stone.png"));
        Game.run("key S ctrl");
        // The copy brings dirt's own 8 x 8 size onto the canvas.
        assertEquals(8, ImageIO.read(Game.packFile("block/stone").toFile()).getWidth());
    }

    @Test
    void openInAppHandsTheSavedFileToTheCommandAndAnOutsideSaveReloads() throws Exception {
        Path stone = Game.packFile("block/stone");
        assertTrue(Game.click("Open in app").contains("Opened stone.png in " + app));
        Path args = Path.of(app + ".args");
        // The script runs as its own process; this waits up to 100 x 50 ms, five seconds, for its
        // output file.
        for (int i = 0; i < 100 && !Files.exists(args); i++) Thread.sleep(50);
        List<String> given = Files.readAllLines(args);
        assertEquals(stone.toAbsolutePath().toString(), given.get(given.size() - 1));

        // An outside write, as an image app would make, changing the file to 4 x 4 black.
        Game.png(stone, 4, 4, BLACK);
        assertTrue(Game.run("tick 20").contains("Texture saved — reloaded."));
    }

    @Test
    void theWatcherReloadsOnceForSeveralChangesAndNotForNone() throws Exception {
        // Opening tall and closing it with Escape saves a tall copy into the pack, so both files
        // written below belong to it.
        Game.run("key ESC", "look -2 65.5 0.5", "key R", "key ESC", "tick 20");
        Game.png(Game.packFile("block/stone"), 4, 4, BLACK);
        Game.png(Game.packFile("block/tall"), 4, 4, BLACK);
        String out = Game.run("tick 20");
        // Two files changed within the same 20 ticks give one message and one reload.
        assertEquals(1, Game.count(out, "Texture saved — reloaded."));
        assertEquals(1, Game.count(out, "[reload]"));
        assertFalse(Game.run("tick 20").contains("[reload]"));
    }
}
