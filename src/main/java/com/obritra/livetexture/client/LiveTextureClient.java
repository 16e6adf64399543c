package com.obritra.livetexture.client;

import com.obritra.livetexture.mixin.ItemStackRenderStateAccessor;
import com.obritra.livetexture.mixin.LayerRenderStateAccessor;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.glfw.GLFW;

/**
 * Client side: registers the five keybinds and turns a keypress into a {@link TextureEditorScreen}
 * for whatever the player is looking at.
 *
 * <ul>
 *   <li>{@code key.livetexture.edit} ({@code R}) — paint the texture of the block or mob under
 *       your crosshair.</li>
 *   <li>{@code key.livetexture.item} ({@code I}) — paint the item in your hand.</li>
 *   <li>{@code key.livetexture.import} ({@code G}) — apply a pre-made PNG straight to the targeted
 *       texture, picked with a file dialog.</li>
 *   <li>{@code key.livetexture.revert} ({@code U}) — delete the mod's copy of the targeted texture
 *       so it reverts to vanilla (needs a resource reload, which it triggers).</li>
 *   <li>{@code key.livetexture.packs} ({@code P}) — open the {@link PackSelectScreen}.</li>
 * </ul>
 */
public class LiveTextureClient implements ClientModInitializer {
    public static final String MOD_ID = "livetexture";

    /** Reach for block edits, in block units; entities use the same distance squared. */
    private static final double REACH = 24.0;

    private static final KeyMapping.Category CATEGORY =
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath(MOD_ID, "main"));

    private static KeyMapping editKey;
    private static KeyMapping itemKey;
    private static KeyMapping importKey;
    private static KeyMapping revertKey;
    private static KeyMapping packsKey;

    /** True while the file-picker dialog is open, so the import key can't stack dialogs. */
    private static volatile boolean pickerOpen = false;

    /** Shown once per install, until {@code seenWelcome} is set in the config. */
    private static boolean welcomePending = true;

    @Override
    public void onInitializeClient() {
        editKey = register("key.livetexture.edit", GLFW.GLFW_KEY_R);
        itemKey = register("key.livetexture.item", GLFW.GLFW_KEY_I);
        importKey = register("key.livetexture.import", GLFW.GLFW_KEY_G);
        revertKey = register("key.livetexture.revert", GLFW.GLFW_KEY_U);
        packsKey = register("key.livetexture.packs", GLFW.GLFW_KEY_P);

        // Create the pack folder before resources load so its PNGs are visible.
        try {
            // A failure here is swallowed so the client still starts, and later writes call
            // ensurePack again anyway.
            PackManager.ensurePack();
        } catch (Exception ignored) {
        }

        // Each while loop drains every queued press of its key, so two quick presses within one
        // tick open two screens or run two reverts.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            while (editKey.consumeClick()) edit(client, lookTarget(client));
            while (itemKey.consumeClick()) edit(client, heldTarget(client));
            while (importKey.consumeClick()) onImportPressed(client);
            while (revertKey.consumeClick()) onRevertPressed(client);
            while (packsKey.consumeClick()) client.setScreenAndShow(new PackSelectScreen(null));
            // The welcome check and the watcher tick run after the key handlers on every client
            // tick, even when no key is pressed.
            showWelcomeOnce(client);
            TextureWatcher.tick(client);
        });
    }

    private static KeyMapping register(String translationKey, int key) {
        return KeyMappingHelper.registerKeyMapping(new KeyMapping(
                translationKey, InputConstants.Type.KEYSYM, key, CATEGORY));
    }

    /**
     * Pops the welcome screen once. Skipped once the config says it has been seen, and skipped
     * until the player is actually in a world.
     */
    private static void showWelcomeOnce(Minecraft client) {
        if (!welcomePending) return;
        // Once the config says the welcome was seen, the flag is cleared so the config isn't read
        // again on later ticks.
        if (Config.get().seenWelcome) {
            welcomePending = false;
            return;
        }
        // The flag stays set until a player exists, so the welcome waits for the first world load.
        if (client.player == null) return;
        welcomePending = false;
        client.setScreenAndShow(new WelcomeScreen(null));
    }

    public static String editKeyName() { return keyName(editKey); }
    public static String itemKeyName() { return keyName(itemKey); }
    public static String importKeyName() { return keyName(importKey); }
    public static String revertKeyName() { return keyName(revertKey); }
    public static String packsKeyName() { return keyName(packsKey); }

    private static String keyName(KeyMapping binding) {
        // A binding that isn't registered yet shows as "?"; otherwise the key's label is returned
        // upper-cased, for example "R".
        return binding == null ? "?" : binding.getTranslatedKeyMessage().getString()
                .toUpperCase(Locale.ROOT);
    }

    private void edit(Minecraft client, Target target) {
        if (target == null) return;
        try {
            client.setScreenAndShow(new TextureEditorScreen(target.name, target.layers, 0));
        } catch (Exception e) {
            msg(client, "Couldn't open that texture: " + describe(e), ChatFormatting.RED);
        }
    }

    /** Import key: pick a PNG with a file dialog and apply it to the targeted texture. */
    private void onImportPressed(Minecraft client) {
        // Presses made while a dialog is open are dropped rather than queued.
        if (pickerOpen) return;
        Target target = lookTarget(client);
        if (target == null) return;

        // Only the first layer's file is replaced on import, even when the face mixes several
        // textures.
        Identifier fileId = target.layers.get(0).fileId();
        // The flag is cleared only in the render-thread callback's finally block, which runs after
        // every outcome, including a dialog failure.
        pickerOpen = true;
        // The dialog runs on its own thread so the blocking picker doesn't freeze the client tick.
        Thread picker = new Thread(() -> {
            File chosen = null;
            Throwable error = null;
            try {
                chosen = FilePicker.choosePng();
            } catch (Throwable t) {
                error = t;
            }
            // Applying and reloading touch the render thread, so hand over instead of doing it
            // from this background one.
            File file = chosen;
            Throwable failure = error;
            client.execute(() -> {
                try {
                    if (failure != null) {
                        msg(client, "File dialog failed: " + describe(failure), ChatFormatting.RED);
                        return;
                    }
                    if (file == null) {
                        msg(client, "Import cancelled.", ChatFormatting.GRAY);
                        return;
                    }
                    PackManager.applyTexture(client, fileId, file);
                    TextureWatcher.watch(PackManager.texturePath(fileId));
                    msg(client, "Applied " + file.getName() + " to "
                            + target.layers.get(0).fileName(), ChatFormatting.GREEN);
                } catch (Exception e) {
                    msg(client, "Failed to apply texture: " + describe(e), ChatFormatting.RED);
                } finally {
                    pickerOpen = false;
                }
            });
        }, "LiveTexture-FilePicker");
        // A daemon thread can't hold the JVM open if the game quits while the dialog is still
        // showing.
        picker.setDaemon(true);
        picker.start();
    }

    /** Revert key: drop the mod's copy of the targeted texture so it falls back to vanilla. */
    private void onRevertPressed(Minecraft client) {
        Target target = lookTarget(client);
        if (target == null) return;

        int removed = 0;
        try {
            // Every file the target can be drawn with is removed, not just the aimed face, so a
            // block reverts as a whole.
            for (Identifier fileId : target.allTextures) {
                if (Files.deleteIfExists(PackManager.texturePath(fileId))) removed++;
            }
        } catch (Exception e) {
            // A failure partway through keeps any files already deleted but skips the reload, so
            // those deletions show only after a later reload.
            msg(client, "Couldn't revert: " + describe(e), ChatFormatting.RED);
            return;
        }

        if (removed == 0) {
            msg(client, target.name + " is already using its original textures.", ChatFormatting.GRAY);
            return;
        }
        // The files only matter once the atlases reload.
        PackManager.reload(client);
        msg(client, "Reverted " + target.name + " to vanilla ("
                + removed + (removed == 1 ? " texture" : " textures") + " removed).",
                ChatFormatting.YELLOW);
    }

    // ---------------------------------------------------------------------------------------------
    //  What are we looking at?
    // ---------------------------------------------------------------------------------------------

    /** What we're looking at: a name, the edited face's layers, and every file that changes it. */
    private record Target(String name, List<TextureLayer> layers, Set<Identifier> allTextures) {}

    /** Resolves whichever block or entity the crosshair is on, preferring the nearer one. */
    private static Target lookTarget(Minecraft client) {
        if (client.level == null || client.player == null) return null;
        Entity camera = client.getCameraEntity();
        if (camera == null) return null;

        Vec3 eye = camera.getEyePosition(1.0f);
        Vec3 direction = camera.getViewVector(1.0f);
        // The ray runs REACH blocks from the eye along the view direction.
        Vec3 end = eye.add(direction.scale(REACH));

        BlockHitResult blockHit = client.level.clip(new ClipContext(
                eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, camera));

        // Search for entities along the view ray, within reach.
        AABB searchBox = camera.getBoundingBox().expandTowards(direction.scale(REACH)).inflate(1.0);
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(
                camera, eye, end, searchBox, entity -> !entity.isSpectator() && entity.isPickable(),
                REACH * REACH);

        // A miss counts as infinitely far, so any entity hit wins the comparison below.
        double blockDistance = (blockHit != null && blockHit.getType() != HitResult.Type.MISS)
                ? eye.distanceToSqr(blockHit.getLocation()) : Double.MAX_VALUE;
        double entityDistance = entityHit != null
                ? eye.distanceToSqr(entityHit.getLocation()) : Double.MAX_VALUE;

        // A tie goes to the entity, so a mob standing flush against a block is picked over the
        // block.
        if (entityHit != null && entityDistance <= blockDistance) {
            return entityTarget(client, entityHit.getEntity());
        }
        if (blockHit != null && blockHit.getType() != HitResult.Type.MISS) {
            return blockTarget(client, blockHit);
        }
        msg(client, "Look at a block or a mob first.", ChatFormatting.YELLOW);
        return null;
    }

    private static Target blockTarget(Minecraft client, BlockHitResult hit) {
        BlockState state = client.level.getBlockState(hit.getBlockPos());
        Identifier blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());

        List<TextureLayer> layers;
        Set<Identifier> all;
        try {
            layers = faceLayers(client, state, hit.getDirection());
            all = allBlockTextures(client, state);
        } catch (Exception e) {
            msg(client, "Couldn't resolve a texture for " + blockId + ".", ChatFormatting.RED);
            return null;
        }
        if (layers.isEmpty()) {
            msg(client, "That block's face has no texture to edit.", ChatFormatting.RED);
            return null;
        }
        // Only the path of the block's id is used as the name, so the namespace is dropped.
        return new Target(blockId.getPath(), layers, all);
    }

    private static Target entityTarget(Minecraft client, Entity entity) {
        if (entity instanceof ItemEntity itemEntity) {
            // A dropped item is drawn with the item's own model, so edit that directly.
            return itemTarget(client, itemEntity.getItem());
        }

        String name = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).getPath();
        Identifier texture;
        try {
            texture = entityTexture(client, entity);
        } catch (Exception e) {
            msg(client, "Couldn't resolve a texture for " + name + ".", ChatFormatting.RED);
            return null;
        }
        if (texture == null) {
            // Non-living entities don't expose a single texture. Fail with a specific reason
            // rather than silently.
            msg(client, name + " has no single texture to edit.", ChatFormatting.RED);
            return null;
        }

        TextureLayer layer = new TextureLayer(texture, false);
        return new Target(name, List.of(layer), Set.of(texture));
    }

    /** Asks the entity's own renderer which skin it draws, exactly as the client would. */
    private static Identifier entityTexture(Minecraft client, Entity entity) {
        EntityRenderer renderer = client.getEntityRenderDispatcher().getRenderer(entity);
        // Only living-entity renderers expose a single texture; any other renderer yields null,
        // which the caller reports to the player.
        if (!(renderer instanceof LivingEntityRenderer living)) return null;

        EntityRenderState state = renderer.createRenderState(entity, 1.0f);
        if (!(state instanceof LivingEntityRenderState livingState)) return null;
        return living.getTextureLocation(livingState);
    }

    // ---------------------------------------------------------------------------------------------
    //  In hand
    // ---------------------------------------------------------------------------------------------

    private static Target heldTarget(Minecraft client) {
        if (client.level == null || client.player == null) return null;

        ItemStack stack = client.player.getMainHandItem();
        // The off hand is used only when the main hand is empty.
        if (stack.isEmpty()) stack = client.player.getOffhandItem();
        if (stack.isEmpty()) {
            msg(client, "Hold an item to edit its texture.", ChatFormatting.YELLOW);
            return null;
        }

        return itemTarget(client, stack);
    }

    /** Resolves the textures an item stack is drawn with. */
    private static Target itemTarget(Minecraft client, ItemStack stack) {
        String name = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();

        List<TextureLayer> layers;
        try {
            layers = itemLayers(client, stack);
        } catch (Exception e) {
            msg(client, "Couldn't resolve a texture for " + name + ".", ChatFormatting.RED);
            return null;
        }
        if (layers.isEmpty()) {
            msg(client, name + " has no texture to edit.", ChatFormatting.RED);
            return null;
        }

        // A LinkedHashSet keeps layer order and drops duplicate files.
        Set<Identifier> all = new LinkedHashSet<>();
        for (TextureLayer layer : layers) all.add(layer.fileId());
        return new Target(name, layers, all);
    }

    // ---------------------------------------------------------------------------------------------
    //  Resolving textures
    // ---------------------------------------------------------------------------------------------

    private static BlockStateModel blockModel(Minecraft client, BlockState state) {
        return client.getModelManager().getBlockStateModelSet().get(state);
    }

    /** The texture (or textures, if the face mixes them) that the targeted face is drawn with. */
    private static List<TextureLayer> faceLayers(Minecraft client, BlockState state, Direction side) {
        BlockStateModel model = blockModel(client, state);
        Map<Identifier, Boolean> found = new LinkedHashMap<>();

        List<BlockStateModelPart> parts = new ArrayList<>();
        // A fresh random source picks one variant of a randomised model, so a different variant
        // may be resolved on another press.
        model.collectParts(RandomSource.create(), parts);
        for (BlockStateModelPart part : parts) {
            for (BakedQuad quad : part.getQuads(side)) collect(found, quad);
            // Quads without a cull face still count when they face the hit side.
            for (BakedQuad quad : part.getQuads(null)) {
                if (quad.direction() == side) collect(found, quad);
            }
        }

        // If no quad faces that side, the particle texture stands in so the face still has
        // something to edit.
        if (found.isEmpty()) {
            found.put(spriteFile(model.particleMaterial().sprite()), false);
        }
        return toLayers(found);
    }

    private static List<TextureLayer> itemLayers(Minecraft client, ItemStack stack) {
        ItemStackRenderState renderState = new ItemStackRenderState();
        // The GUI display context is used to resolve the model, so the layers come from how the
        // item is drawn in inventory.
        client.getItemModelResolver().updateForLiving(renderState, stack, ItemDisplayContext.GUI, client.player);

        ItemStackRenderStateAccessor accessor = (ItemStackRenderStateAccessor) renderState;
        ItemStackRenderState.LayerRenderState[] layers = accessor.livetexture$getLayers();
        // The count is clamped to the array length so a stale active count can't index past the
        // end.
        int count = Math.min(accessor.livetexture$getActiveLayerCount(), layers.length);

        Map<Identifier, Boolean> found = new LinkedHashMap<>();
        for (int i = 0; i < count; i++) {
            for (BakedQuad quad : ((LayerRenderStateAccessor) layers[i]).livetexture$getQuads()) {
                collect(found, quad);
            }
        }
        return toLayers(found);
    }

    /** Every texture file a block's whole model could be drawn with, for reverting the block. */
    private static Set<Identifier> allBlockTextures(Minecraft client, BlockState state) {
        BlockStateModel model = blockModel(client, state);
        Set<Identifier> ids = new LinkedHashSet<>();

        List<BlockStateModelPart> parts = new ArrayList<>();
        model.collectParts(RandomSource.create(), parts);
        for (BlockStateModelPart part : parts) {
            for (Direction direction : Direction.values()) {
                for (BakedQuad quad : part.getQuads(direction)) {
                    ids.add(spriteFile(quad.materialInfo().sprite()));
                }
            }
            for (BakedQuad quad : part.getQuads(null)) {
                ids.add(spriteFile(quad.materialInfo().sprite()));
            }
        }
        if (ids.isEmpty()) ids.add(spriteFile(model.particleMaterial().sprite()));
        return ids;
    }

    private static void collect(Map<Identifier, Boolean> found, BakedQuad quad) {
        // If several quads use the same file, the layer counts as tinted when any of them is
        // tinted.
        found.merge(spriteFile(quad.materialInfo().sprite()), quad.materialInfo().isTinted(), (a, b) -> a || b);
    }

    private static Identifier spriteFile(TextureAtlasSprite sprite) {
        return TextureLayer.spriteToFile(sprite.contents().name());
    }

    private static List<TextureLayer> toLayers(Map<Identifier, Boolean> found) {
        List<TextureLayer> layers = new ArrayList<>();
        found.forEach((fileId, tinted) -> layers.add(new TextureLayer(fileId, tinted)));
        return layers;
    }

    /** A readable reason for a failure: its message, or its class name when it has none. */
    private static String describe(Throwable t) {
        String message = t.getMessage();
        return (message == null || message.isBlank()) ? t.getClass().getSimpleName() : message;
    }

    public static void msg(Minecraft client, String text, ChatFormatting color) {
        // Sending is handed to the client thread so it can be called from the picker thread, and
        // it is dropped when no player exists.
        client.execute(() -> {
            if (client.player != null) {
                client.player.sendSystemMessage(Component.literal("[LiveTexture] ")
                        .withStyle(ChatFormatting.LIGHT_PURPLE)
                        .append(Component.literal(text).withStyle(color)));
            }
        });
    }
}
