/*
 * Exercises pack creation, selection and renaming, both through the pack screen opened with P and
 * through direct PackManager calls. Setup makes two folders under resourcepacks, Old with the
 * mod's .livetexture marker and Other without it, selects both in options.txt and starts one
 * client that both tests share.
 */
package com.obritra.livetexture.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;

/** Starts with a pack of the mod's, Old, and one that isn't, Other, both selected. */
class PackTest {
    private static Path packs;

    @BeforeAll
    static void world() throws Exception {
        Path game = Game.make(Game.SEEN);
        packs = game.resolve("resourcepacks");
        // Each folder gets a minimal "{}" meta, which renaming Old must leave as it is.
        for (String pack : new String[] {"Other", "Old"}) {
            Files.createDirectories(packs.resolve(pack));
            Files.writeString(packs.resolve(pack).resolve("pack.mcmeta"), "{}");
        }
        // The marker makes Old one of the mod's packs; Other, lacking it, is neither listed nor
        // renamed.
        Files.writeString(packs.resolve("Old/.livetexture"), "");
        // Other comes first; creating a pack later replaces only the mod's entry and keeps Other
        // ahead of it.
        Files.write(game.resolve("options.txt"), List.of("file/Other", "file/Old"));
        Game.start(game);
    }

    @Test
    void thePackScreenCreatesSelectsAndRenamesPacksAndTheSelectionSurvivesARestart() throws Exception {
        Game.run("key P");
        Game.click("Pack name");
        // The name is cut to My Pack, dropping the dots, slash and "!"; the new pack takes Old's
        // place in the selection beside Other, and the packs reload.
        String out = Game.run("type ../My Pack!") + Game.click("Create new");
        assertTrue(out.contains("Created pack: My Pack") && out.contains("[reload] packs: file/Other, file/My Pack"));
        assertTrue(Files.exists(packs.resolve("My Pack/.livetexture")));
        assertEquals(List.of("file/Other", "file/My Pack"), Files.readAllLines(Game.dir.resolve("options.txt")));

        assertTrue(Game.click("LiveTexturePack").contains("Now editing pack: LiveTexturePack"));
        // Gives the default pack a file, so the rename has content to carry across.
        Game.png(Game.packFile("block/stone"), 2, 2, Game.BLACK);
        Game.click("Pack name");
        Game.run("type Renamed");
        assertTrue(Game.click("Rename active").contains("Renamed LiveTexturePack to Renamed"));
        assertFalse(Files.exists(packs.resolve("LiveTexturePack")));
        assertTrue(Files.exists(packs.resolve("Renamed/assets/minecraft/textures/block/stone.png")));
        assertTrue(Files.readString(packs.resolve("Renamed/pack.mcmeta")).contains("\"Renamed \\u2014 built in-game\""));
        // The active pack follows the rename and is saved in the config.
        assertTrue(Files.readString(Game.dir.resolve("config/livetexture.json")).contains("\"activePack\": \"Renamed\""));

        // Shortcuts shows the welcome screen, and Got it! returns to the packs screen rather than
        // closing.
        assertTrue(Game.click("Shortcuts").contains("[screen] Live Texture Pack\n"));
        assertTrue(Game.click("Got it!").contains("[screen] Live Texture Packs"));
        assertTrue(Game.click("Done").contains("[screen] closed"));
        // A fresh process on the same dir selects Other and Renamed, read back from options.txt.
        assertTrue(Game.launch(Game.dir, "").contains("[reload] packs: file/Other, file/Renamed"));
    }

    @Test
    void renameRefusesATakenNameOrAFolderNotTheModsKeepsAnEditedMetaAndOnlyMarkedFoldersAreListed() throws Exception {
        Minecraft client = Minecraft.getInstance();
        // A missing folder and an unmarked one are refused with the same message.
        assertEquals("there is no pack called Nope",
                assertThrows(IOException.class, () -> PackManager.renamePack(client, "Nope", "Fine")).getMessage());
        assertEquals("there is no pack called Other",
                assertThrows(IOException.class, () -> PackManager.renamePack(client, "Other", "Fine")).getMessage());
        PackManager.renamePack(client, "Old", "Older");
        // Old's own "{}" meta survives the rename, not rewritten with a description.
        assertEquals("{}", Files.readString(packs.resolve("Older/pack.mcmeta")));
        PackManager.createPack("Taken");
        // Renaming onto an existing pack's name is refused.
        assertEquals("a pack called Taken already exists", assertThrows(IOException.class,
                () -> PackManager.renamePack(client, PackManager.activePackName(), "Taken")).getMessage());
        assertTrue(PackManager.listPacks().containsAll(List.of("Older", "Taken")));
        assertFalse(PackManager.listPacks().contains("Other"));
    }

    @Test
    void aNameWithNothingSafeLeftIsTheDefaultPack() {
        // No character survives sanitising "../!!", and null gives the same fallback name.
        assertEquals(PackManager.DEFAULT_PACK, PackManager.sanitize("../!!"));
        assertEquals(PackManager.DEFAULT_PACK, PackManager.sanitize(null));
    }
}
