package com.obritra.livetexture.client;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.main.Main;

/** Starts the mod in the stand-in client, as its start does, on a game dir and textures made here. */
final class Game {
    static final int GREY = 0xFF808080;
    static final int BLACK = 0xFF000000;
    static final String SEEN = "{\"seenWelcome\": true}";
    /**
     * Matches widget text such as "Undo" at 10,20 60x20: group 1 is the label, groups 2 and 3 the
     * corner, groups 4 and 5 the size.
     */
    private static final Pattern WIDGET = Pattern.compile("\"(.*)\" at (\\d+),(\\d+) (\\d+)x(\\d+)");
    /**
     * Collects all output for the whole JVM; run() returns only the part added during its own
     * call.
     */
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    static Path dir;

    private Game() {}

    /** A game dir with the given config (null for none) and the game's textures. */
    static Path make(String config) throws IOException {
        Path game = Files.createTempDirectory("livetexture");
        // The folder passed to the client as the game's own textures; see start().
        Path assets = game.resolve("textures/minecraft/textures");
        for (String name : new String[] {"block/stone", "block/stone_bricks", "block/grass_block_top",
                "block/grass_block_side", "block/grass_block_side_overlay", "item/apple", "item/potion",
                "item/potion_overlay", "entity/cow/cow", "entity/pig/pig"}) {
            png(assets.resolve(name + ".png"), 16, 16, GREY);
        }
        // Unlike the rest, dirt is 8 x 8 with its own colour and tall is 16 x 32, for the copy and
        // resize tests.
        png(assets.resolve("block/dirt.png"), 8, 8, 0xFF6B4A2B);
        png(assets.resolve("block/tall.png"), 16, 32, GREY);
        if (config != null) {
            Files.createDirectories(game.resolve("config"));
            Files.writeString(game.resolve("config/livetexture.json"), config);
        }
        return game;
    }

    /** Starts in this JVM on the game dir, and joins the world. */
    static void start(Path game) throws Exception {
        dir = game;
        // Autoflush makes each line reach OUT before run() reads it back. Stdout stays redirected
        // for the rest of the JVM.
        System.setOut(new PrintStream(OUT, true, StandardCharsets.UTF_8));
        Main.start(dir, dir.resolve("textures"));
        run("join");
    }

    /** Runs the commands; returns what they printed. */
    static String run(String... commands) throws Exception {
        // OUT only grows, so its length before the commands marks where their output begins.
        int from = OUT.toString(StandardCharsets.UTF_8).length();
        for (String command : commands) Main.run(command);
        return OUT.toString(StandardCharsets.UTF_8).substring(from);
    }

    /** Clicks the middle of the open screen's widget whose label ends with the text. */
    static String click(String label) throws Exception {
        for (AbstractWidget widget : Minecraft.getInstance().screen.children()) {
            Matcher m = WIDGET.matcher(widget.toString());
            // The first widget whose label ends with the text wins; find() lets the text before
            // and after the match vary.
            if (m.find() && m.group(1).endsWith(label)) {
                // Clicks the centre, using integer halves. For example, "Undo" at 10,20 60x20 is
                // clicked at 40 30.
                return run("click " + (Integer.parseInt(m.group(2)) + Integer.parseInt(m.group(4)) / 2)
                        + " " + (Integer.parseInt(m.group(3)) + Integer.parseInt(m.group(5)) / 2));
            }
        }
        throw new AssertionError("no widget " + label);
    }

    /** Where pixel x, y of a 16 x 16 texture lies on the editor's canvas, with the mouse button. */
    static String pixel(int x, int y, String button) {
        // The canvas starts at 96, 46 with 18 GUI pixels per texture pixel, and + 9 aims at the
        // cell's centre. pixel(1, 0, "") gives "123 55 ".
        return (96 + x * 18 + 9) + " " + (46 + y * 18 + 9) + " " + button;
    }

    /** A file of the active pack, such as block/stone. */
    static Path packFile(String texture) {
        // Follows whichever pack is active at the moment of the call.
        return PackManager.packRoot().resolve("assets/minecraft/textures/" + texture + ".png");
    }

    static int count(String text, String part) {
        // The -1 limit keeps trailing empty pieces, and quote() makes part literal. "a,b," split
        // on "," gives three pieces, so the count is 2.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    static int argb(Path png, int x, int y) throws IOException {
        return ImageIO.read(png.toFile()).getRGB(x, y);
    }

    static void png(Path file, int width, int height, int argb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) image.setRGB(x, y, argb);
        Files.createDirectories(file.getParent());
        ImageIO.write(image, "png", file.toFile());
    }

    /** Starts the stand-in client as a new process and types the input. */
    static String launch(Path game, String input) throws Exception {
        // A fresh JVM on the same class path; stderr is merged into the output that is read.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), Main.class.getName(),
                game.toString(), game.resolve("textures").toString()).redirectErrorStream(true).start();
        // Closing the stream ends the input after the typed lines.
        try (OutputStream in = process.getOutputStream()) {
            in.write(input.getBytes(StandardCharsets.UTF_8));
        }
        // Reads everything before waitFor(), so a full output pipe cannot stall the child.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return out;
    }
}
