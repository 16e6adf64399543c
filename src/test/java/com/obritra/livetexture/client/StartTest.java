/*
 * Checks what loading the mod does: once in this JVM with the welcome already seen, and once as
 * two separate processes on one game dir with no config, so the restart rereads what the first run
 * saved.
 */
package com.obritra.livetexture.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void loadingTheModMakesItsPackAndTheFiveKeysAnswer() throws Exception {
        Game.start(Game.make(Game.SEEN));
        Path pack = Game.dir.resolve("resourcepacks/LiveTexturePack");
        // Starting alone creates the default pack with its meta and marker.
        assertTrue(Files.readString(pack.resolve("pack.mcmeta")).contains("\"pack_format\": 75"));
        assertTrue(Files.exists(pack.resolve(".livetexture")));

        String out = Game.run("look 0.5 100 0.5", "key R", "key I", "key G", "key U", "key P");
        assertEquals(3, Game.count(out, "Look at a block or a mob first."));
        assertTrue(out.contains("Hold an item to edit its texture."));
        assertTrue(out.contains("[screen] Live Texture Packs"));
    }

    @Test
    void welcomeShowsOnceAfterJoiningAndNotAfterARestart() throws Exception {
        Path game = Game.make(null);
        // Before join no screen is open; after join the welcome shows and the click closes it.
        String first = Game.launch(game, "tick 2\nscreen\njoin\nclick 320 336\n");
        assertTrue(first.contains("[error] no screen is open"), "no welcome before a world is joined");
        assertTrue(first.contains("[screen] Live Texture Pack\n[screen] closed"));
        assertTrue(Files.readString(game.resolve("config/livetexture.json")).contains("\"seenWelcome\": true"));

        // The saved seenWelcome keeps the welcome away after a restart.
        String second = Game.launch(game, "join\ntick 3\n");
        assertFalse(second.contains("[screen]"));
    }
}
