package com.obritra.livetexture.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

/** What R, I and U act on, seen from eyes at 0.5 65.62 0.5. */
class TargetTest {

    @BeforeAll
    static void world() throws Exception {
        Game.start(Game.make(Game.SEEN));
        // Faces are given as side=sprite lists and a trailing * marks a tinted layer; the slab has
        // only an up face, glass has no PNG among the game's textures, and the potion and the
        // grass block's north face each have two layers.
        Game.run("block 3 65 0 stone", "mob 6.5 64 0.5 pig",
                "mob 0.5 64 3 cow", "block 0 65 5 stone_bricks",
                "block 0 65 -4 dirt", "mob 0.5 64 -3.3 pig",
                "drop -3 64 0.5 potion item/potion item/potion_overlay*",
                "block -3 65 -3 slab up=block/stone_bricks",
                "entity 3.5 64 -3.5 boat",
                "block -3 65 3 glass",
                "block 3 65 3 grass_block north=block/grass_block_side,block/grass_block_side_overlay* up=block/grass_block_top*");
    }

    /** Looks at the point and presses the key, with no screen open; prints the screen that opens. */
    private static String press(String point, String key) throws Exception {
        // Escape closes an editor left open, saving it, so the key is pressed with no screen open.
        if (Minecraft.getInstance().screen != null) Game.run("key ESC");
        String out = Game.run("look " + point, "key " + key);
        // With no screen opened, the printed messages are all there is to check.
        return Minecraft.getInstance().screen == null ? out : out + Game.run("screen");
    }

    @Test
    void aBlockFaceOpensItsTextureCopiedIntoThePackAndShowsThePaintOnceSaved() throws Exception {
        assertTrue(press("3 65.5 0.5", "R").contains("| stone.png"));
        Path copy = Game.packFile("block/stone");
        // The pack's copy starts as the game's grey.
        assertEquals(Game.GREY, Game.argb(copy, 0, 0));

        String out = Game.run("click " + Game.pixel(0, 0, ""), "key S ctrl");
        assertEquals(Game.BLACK, Game.argb(copy, 0, 0));
        // Saving reloads the packs, and the resource manager then serves the pack's black pixel
        // over the game's grey.
        assertTrue(out.contains("[reload] packs: file/LiveTexturePack"));
        try (InputStream in = Minecraft.getInstance().getResourceManager()
                .getResource(Identifier.parse("textures/block/stone.png")).orElseThrow().open()) {
            assertEquals(Game.BLACK, ImageIO.read(in).getRGB(0, 0));
        }
    }

    @Test
    void aMobADroppedItemAndTheHeldItemOpenTheirTextures() throws Exception {
        // A mob gives its entity texture, and a copy lands in the pack at its entity path.
        assertTrue(press("0.5 65.5 5", "R").contains("| cow.png"));
        assertTrue(Files.exists(Game.packFile("entity/cow/cow")));
        assertTrue(press("-3 64.1 0.5", "R").contains("| potion.png"));
        Game.run("hold apple");
        assertTrue(press("0.5 100 0.5", "I").contains("| apple.png"));
        assertTrue(Files.exists(Game.packFile("item/apple")));
    }

    @Test
    void theNearerOfBlockAndMobWinsAndATieGoesToTheMob() throws Exception {
        // The stone block stands before the pig at x 6.5, so the block is the nearer hit.
        assertTrue(press("3 65.5 0.5", "R").contains("| stone.png"));
        // The pig at z -3.3 stands in line with the dirt block at z -4, and the mob is chosen.
        assertTrue(press("0.5 65.5 -3", "R").contains("| pig.png"));
    }

    @Test
    void aFaceWithNoQuadsFallsBackToTheParticleSprite() throws Exception {
        // The side hit has no quads, so the slab's stone_bricks sprite is opened instead.
        assertTrue(press("-2.5 65.5 -2.5", "R").contains("| stone_bricks.png"));
    }

    @Test
    void eachKindOfNothingToEditSaysWhy() throws Exception {
        Game.run("hold -", "offhand -");
        assertTrue(press("0.5 100 0.5", "R").contains("Look at a block or a mob first."));
        // The boat is an entity, but not one with a single texture.
        assertTrue(press("3.5 64.5 -3.5", "R").contains("boat has no single texture to edit."));
        assertTrue(press("0.5 100 0.5", "I").contains("Hold an item to edit its texture."));
        // Glass has no PNG among the game's textures, so opening fails naming the path it looked
        // up.
        assertTrue(press("-2.5 65.5 3.5", "R")
                .contains("Couldn't open that texture: no loaded texture at minecraft:textures/block/glass.png"));
    }

    @Test
    void theOffHandIsUsedOnlyWhenTheMainHandIsEmpty() throws Exception {
        Game.run("hold -", "offhand apple");
        assertTrue(press("0.5 100 0.5", "I").contains("| apple.png"));
        // A main-hand stick drawn with the overlay sprite beats the off-hand apple.
        Game.run("key ESC", "hold stick item/potion_overlay");
        assertTrue(press("0.5 100 0.5", "I").contains("| potion_overlay.png"));
    }

    @Test
    void theLayerButtonStepsThroughAFacesAndAnItemsTextures() throws Exception {
        assertTrue(press("3.5 65.5 3", "R").contains("| grass_block_side.png"));
        // next moves to the face's second layer, the tinted overlay.
        Game.click("next");
        String overlay = Game.run("screen");
        assertTrue(overlay.contains("| grass_block_side_overlay.png") && overlay.contains("| Biome-tinted"));

        // The potion's two layers are counted; next reaches the overlay, then wraps back to
        // potion.png.
        assertTrue(press("-3 64.1 0.5", "R").contains("Layer 1/2: next"));
        Game.click("next");
        assertTrue(Game.run("screen").contains("| potion_overlay.png"));
        Game.click("next");
        assertTrue(Game.run("screen").contains("| potion.png"));
    }

    @Test
    void revertRemovesThePacksCopiesAndReloads() throws Exception {
        // Opening the face and stepping to its overlay leaves both grass textures in the pack for
        // U to remove.
        press("3.5 65.5 3", "R");
        Game.click("next");
        String out = Game.run("key ESC", "key U");
        assertTrue(out.contains("Reverted grass_block to vanilla (2 textures removed).") && out.contains("[reload]"));
        assertFalse(Files.exists(Game.packFile("block/grass_block_side_overlay")));
        // A second U finds no copies left.
        assertTrue(Game.run("key U").contains("grass_block is already using its original textures."));

        press("0.5 65.5 5", "R");
        // The editor's button removes only the texture being edited.
        assertTrue(Game.click("Revert this texture").contains("Reverted cow.png to its original."));
        assertFalse(Files.exists(Game.packFile("entity/cow/cow")));
    }

    @Test
    void importWritesTheImageIntoThePackAndAnUnreadableOneChangesNothing() throws Exception {
        Minecraft client = Minecraft.getInstance();
        Identifier dirt = Identifier.parse("textures/block/dirt.png");
        Path image = Game.dir.resolve("paint.png");
        Game.png(image, 4, 4, 0xFF112233);
        // The 4 x 4 image replaces dirt in the pack, and the reload makes the resource manager
        // serve it.
        PackManager.applyTexture(client, dirt, image.toFile());
        assertEquals(0xFF112233, Game.argb(Game.packFile("block/dirt"), 3, 3));
        try (InputStream in = client.getResourceManager().getResource(dirt).orElseThrow().open()) {
            assertEquals(0xFF112233, ImageIO.read(in).getRGB(0, 0));
        }

        Files.writeString(image, "not an image");
        // A file that isn't an image is refused, and the earlier copy keeps its colour.
        IOException refused = assertThrows(IOException.class, () -> PackManager.applyTexture(client, dirt, image.toFile()));
        assertEquals("that file isn't a readable image", refused.getMessage());
        assertEquals(0xFF112233, Game.argb(Game.packFile("block/dirt"), 3, 3));
    }
}
