// Stand-in for the game's options: only the selected resource packs, one a line in options.txt.
package net.minecraft.client;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class Options {
    private final Path file;
    public List<String> resourcePacks = new ArrayList<>();

    public Options(Path file) {
        this.file = file;
        try {
            // Each line is one pack here; the game's options.txt holds key:value lines.
            if (Files.exists(file)) resourcePacks.addAll(Files.readAllLines(file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void save() {
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, resourcePacks);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
