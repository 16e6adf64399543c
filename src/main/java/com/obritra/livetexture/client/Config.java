package com.obritra.livetexture.client;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import net.fabricmc.loader.api.FabricLoader;

/**
 * The mod's settings, kept as JSON in the config folder. Read once; a missing or unreadable file
 * gives the defaults.
 */
public final class Config {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static Config instance;

    /** The pack being edited; null means {@link PackManager#DEFAULT_PACK}. */
    public String activePack;
    /** Set once the welcome screen has been dismissed. */
    public boolean seenWelcome;
    /** An image editor to open textures with; blank means the system's default app. */
    public String editorCommand = "";

    /**
     * Loads on the first call only; later calls return the same object, so edits made by callers
     * persist until save() writes them out.
     */
    public static Config get() {
        if (instance == null) {
            try (Reader reader = Files.newBufferedReader(file(), StandardCharsets.UTF_8)) {
                instance = GSON.fromJson(reader, Config.class);
            } catch (Exception ignored) {
            }
            // A missing or malformed file throws and is ignored, and an empty file makes Gson
            // return null; both fall back to the defaults.
            if (instance == null) instance = new Config();
        }
        return instance;
    }

    public void save() {
        try {
            // Creates the config folder first, since writeString fails when the parent folder is
            // missing.
            Files.createDirectories(file().getParent());
            Files.writeString(file(), GSON.toJson(this), StandardCharsets.UTF_8);
        } catch (IOException ignored) {
            // Settings stay in memory for this session.
        }
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("livetexture.json");
    }
}
