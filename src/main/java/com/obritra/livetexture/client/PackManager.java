package com.obritra.livetexture.client;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.Resource;

/**
 * Manages the mod's resource pack folders inside {@code .minecraft/resourcepacks}, and keeps the
 * active one selected so painted textures override vanilla.
 */
public final class PackManager {
    /** The pack folder used when no valid name is configured. */
    public static final String DEFAULT_PACK = "LiveTexturePack";

    /** Marks a pack folder that the mod created, so it never adopts someone else's pack. */
    private static final String MARKER = ".livetexture";

    private PackManager() {}

    /** {@code .minecraft/resourcepacks} on this install. */
    public static Path resourcePacksDir() {
        return FabricLoader.getInstance().getGameDir().resolve("resourcepacks");
    }

    /** The name of the pack currently being edited, sanitised for use as a folder. */
    public static String activePackName() {
        return sanitize(Config.get().activePack);
    }

    public static Path packRoot() {
        return resourcePacksDir().resolve(activePackName());
    }

    /** Where painted textures are written. Layout mirrors a resource pack: {@code assets/<namespace>/<path>}. */
    public static Path texturePath(Identifier fileId) {
        Path path = packRoot().resolve("assets").resolve(fileId.getNamespace());
        for (String segment : fileId.getPath().split("/")) {
            path = path.resolve(segment);
        }
        return path;
    }

    /** Strips characters that aren't safe in a folder name, so a pack can't escape the folder. */
    public static String sanitize(String name) {
        if (name == null) return DEFAULT_PACK;
        // Everything except letters, digits, space, underscore and hyphen is removed; for example
        // "../My Pack!" becomes "My Pack".
        String cleaned = name.replaceAll("[^A-Za-z0-9 _-]", "").trim();
        return cleaned.isEmpty() ? DEFAULT_PACK : cleaned;
    }

    /**
     * Makes sure the active pack folder exists with a {@code pack.mcmeta}, so Minecraft lists it.
     */
    public static void ensurePack() throws IOException {
        createPack(activePackName());
    }

    /** Creates (without activating) a pack folder of the given name. */
    public static void createPack(String name) throws IOException {
        String clean = sanitize(name);
        Path root = resourcePacksDir().resolve(clean);
        Files.createDirectories(root);

        Path meta = root.resolve("pack.mcmeta");
        boolean newPack = !Files.exists(meta);
        // An existing pack.mcmeta is kept, so a hand-edited description survives.
        if (newPack) writeMeta(root, clean);

        // Only a folder the mod writes pack.mcmeta for is marked, so a hand-made pack isn't adopted.
        Path marker = root.resolve(MARKER);
        if (newPack && !Files.exists(marker)) {
            Files.writeString(marker, "Created by the Live Texture Pack mod.\n", StandardCharsets.UTF_8);
        }
    }

    private static void writeMeta(Path root, String name) throws IOException {
        String json = """
                {
                  "pack": {
                    "pack_format": %d,
                    "description": "%s \\u2014 built in-game"
                  }
                }
                """.formatted(PACK_FORMAT, name);
        Files.writeString(root.resolve("pack.mcmeta"), json, StandardCharsets.UTF_8);
    }

    /** The {@code pack_format} written to {@code pack.mcmeta}. */
    public static final int PACK_FORMAT = 75;

    /** Every pack the mod created, alphabetically. The active one is guaranteed to appear. */
    public static List<String> listPacks() {
        List<String> packs = new ArrayList<>();
        Path dir = resourcePacksDir();
        if (Files.isDirectory(dir)) {
            try (Stream<Path> entries = Files.list(dir)) {
                entries.filter(Files::isDirectory)
                        .filter(p -> Files.exists(p.resolve(MARKER)))
                        .map(p -> p.getFileName().toString())
                        .sorted(String.CASE_INSENSITIVE_ORDER)
                        .forEach(packs::add);
            } catch (IOException ignored) {
            }
        }
        String active = activePackName();
        // The active pack is listed even before its folder or marker exists, and it is appended
        // after the sorted names.
        if (!packs.contains(active)) packs.add(active);
        return packs;
    }

    /**
     * Switches to a different pack: selects only it among the mod's packs and loads its textures,
     * so the previous pack's edits are set aside instead of applying on top.
     */
    public static void setActivePack(Minecraft client, String name) {
        Config config = Config.get();
        config.activePack = sanitize(name);
        config.save();
        try {
            ensurePack();
        } catch (IOException e) {
            LiveTextureClient.msg(client, "Couldn't create pack folder: " + e, ChatFormatting.RED);
        }
        reload(client);
    }

    /**
     * Renames a pack, carrying its edits, its pack.mcmeta and all across to the new folder name.
     * Fails when the old name isn't a pack of the mod's or the new name is taken.
     */
    public static void renamePack(Minecraft client, String from, String to) throws IOException {
        String oldName = sanitize(from);
        String newName = sanitize(to);
        // Names are compared after sanitising, so two inputs that clean to the same folder name do
        // nothing.
        if (oldName.equals(newName)) return;

        Path source = resourcePacksDir().resolve(oldName);
        Path dest = resourcePacksDir().resolve(newName);

        if (!Files.exists(source.resolve(MARKER))) throw new IOException("there is no pack called " + oldName);
        // On a case-insensitive filesystem a change of case alone finds the source folder itself.
        boolean caseOnly = Files.exists(dest) && Files.isSameFile(source, dest);
        if (Files.exists(dest) && !caseOnly) throw new IOException("a pack called " + newName + " already exists");

        // Deselect the old name first, since its folder is about to disappear.
        try {
            PackRepository repository = client.getResourcePackRepository();
            List<String> selected = new ArrayList<>(repository.getSelectedIds());
            // Pack ids for folders in resourcepacks are "file/" followed by the folder name.
            selected.remove("file/" + oldName);
            repository.setSelected(selected);
            client.options.resourcePacks.remove("file/" + oldName);
        } catch (Throwable ignored) {
        }

        // The move happens only after deselection, so the repository no longer points at the old
        // folder when it goes.
        // A move onto the same file does nothing, so a change of case goes through a temporary name.
        if (caseOnly) source = Files.move(source, source.resolveSibling(newName + ".renaming"));
        Files.move(source, dest);

        // Rename the description the mod wrote, so the Resource Packs screen shows the right name;
        // a hand-edited pack.mcmeta is kept as it is.
        Path meta = dest.resolve("pack.mcmeta");
        if (!Files.exists(meta)) writeMeta(dest, newName);
        else Files.writeString(meta, Files.readString(meta, StandardCharsets.UTF_8).replace(
                "\"" + oldName + " \\u2014 built in-game\"", "\"" + newName + " \\u2014 built in-game\""),
                StandardCharsets.UTF_8);

        // Keep editing whatever was being edited, under its new name. The config is saved directly
        // rather than through setActivePack, so there's exactly one reload after this, not two.
        if (activePackName().equals(oldName)) {
            Config config = Config.get();
            config.activePack = newName;
            config.save();
        }
        reload(client);
    }

    /**
     * Copies the current (vanilla or previously-painted) texture for {@code fileId} into the pack
     * so it can be edited in place. Returns the file's path in the pack.
     */
    public static Path exportTexture(Minecraft client, Identifier fileId) throws IOException {
        ensurePack();
        Path dest = texturePath(fileId);
        // An existing file is never overwritten, so painted edits aren't replaced by the loaded
        // texture.
        if (Files.exists(dest)) return dest; // already exported / painted

        Files.createDirectories(dest.getParent());
        // The resource manager returns the highest-priority loaded copy, which may already come
        // from a selected pack.
        Resource resource = client.getResourceManager().getResource(fileId)
                .orElseThrow(() -> new IOException("no loaded texture at " + fileId));
        try (InputStream in = resource.open()) {
            Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
        }
        return dest;
    }

    /**
     * Applies an already-painted image straight onto the texture, instead of having the user paint
     * it themselves. The image lands in the pack and the resources reload, so it shows at once.
     *
     * <p>The image is re-encoded as PNG rather than copied raw, so any format ImageIO reads still
     * ends up as a PNG, and an unreadable one is rejected before it touches anything.
     */
    public static void applyTexture(Minecraft client, Identifier fileId, File source) throws IOException {
        ensurePack();

        BufferedImage image = ImageIO.read(source);
        if (image == null) throw new IOException("that file isn't a readable image");

        Path dest = texturePath(fileId);
        Files.createDirectories(dest.getParent());
        // newOutputStream truncates any existing file, so an import replaces earlier paint.
        try (OutputStream out = Files.newOutputStream(dest)) {
            ImageIO.write(image, "PNG", out);
        }

        reload(client);
    }

    /**
     * Reloads resources with the active pack selected and the mod's other packs deselected, so a
     * painted texture shows up.
     */
    public static void reload(Minecraft client) {
        String activeId = "file/" + activePackName();
        try {
            PackRepository repository = client.getResourcePackRepository();
            // Rescanning the folder first lets a pack created this session be selected.
            repository.reload(); // pick up the newly-created folder

            Set<String> ours = new HashSet<>();
            for (String pack : listPacks()) ours.add("file/" + pack);

            // Every other pack of ours goes: switching packs should show only the active one, not
            // blend several packs together. Other packs are left exactly as the user set them.
            List<String> selected = new ArrayList<>(repository.getSelectedIds());
            // Packs that aren't the mod's keep their place and selection; only the mod's inactive
            // ones are removed.
            selected.removeIf(id -> ours.contains(id) && !id.equals(activeId));
            if (!selected.contains(activeId)) selected.add(activeId);
            repository.setSelected(selected);

            // Persist the selection so it survives a restart.
            List<String> saved = client.options.resourcePacks;
            // The same filtering is applied to the saved options list so a restart loads the same
            // packs.
            saved.removeIf(id -> ours.contains(id) && !id.equals(activeId));
            if (!saved.contains(activeId)) saved.add(activeId);
            client.options.save();
        } catch (Throwable ignored) {
            // The reload below still runs.
        }
        // The resource reload runs even when selection failed, so written files still load from
        // whatever packs are selected.
        client.reloadResourcePacks();
    }
}
