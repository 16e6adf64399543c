package com.obritra.livetexture.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;

/**
 * Watches texture files on disk and reloads the pack when one of them
 * changes, checking every {@link #CHECK_INTERVAL_TICKS} ticks.
 */
public final class TextureWatcher {

    /**
     * Static, so watched files persist across screens; insertion order keeps checks deterministic.
     */
    private static final Map<Path, Long> WATCHED = new LinkedHashMap<>();
    private static final int CHECK_INTERVAL_TICKS = 20;
    private static int tickCounter = 0;

    private TextureWatcher() {
    }

    public static void watch(Path path) {
        WATCHED.put(path, stamp(path));
    }

    public static void tick(Minecraft client) {
        if (WATCHED.isEmpty()) {
            return;
        }
        // Counts only while something is watched, so the first check comes 20 ticks after the
        // first watch.
        if (++tickCounter < CHECK_INTERVAL_TICKS) {
            return;
        }
        tickCounter = 0;

        // Size folded into the stamp so saves landing within the same
        // filesystem mtime tick are still caught.
        boolean changed = false;
        for (Map.Entry<Path, Long> entry : WATCHED.entrySet()) {
            long current = stamp(entry.getKey());
            // Every changed file updates its stamp before one reload covers all of them.
            if (current != entry.getValue()) {
                entry.setValue(current);
                changed = true;
            }
        }
        if (changed) {
            PackManager.reload(client);
            LiveTextureClient.msg(client, "Texture saved — reloaded.", ChatFormatting.GREEN);
        }
    }

    private static long stamp(Path path) {
        try {
            if (!Files.exists(path)) {
                return -1;
            }
            // A missing or unreadable file stamps as -1, so deletion counts as a change and
            // reappearance as another.
            return Files.getLastModifiedTime(path).toMillis() * 31 + Files.size(path);
        } catch (IOException e) {
            return -1;
        }
    }
}
