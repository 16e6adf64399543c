// Stand-in for the client's pack list: each folder of resourcepacks/ holding a pack.mcmeta is
// the pack file/NAME; the selection is in order, the last on top.
package net.minecraft.server.packs.repository;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

public final class PackRepository {
    private final Path folder;
    private final List<String> available = new ArrayList<>();
    private final List<String> selected = new ArrayList<>();

    public PackRepository(Path folder) {
        this.folder = folder;
    }

    public void reload() {
        available.clear();
        if (Files.isDirectory(folder)) {
            try (Stream<Path> packs = Files.list(folder)) {
                packs.filter(pack -> Files.isRegularFile(pack.resolve("pack.mcmeta")))
                        .forEach(pack -> available.add("file/" + pack.getFileName()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        selected.retainAll(available);
    }

    public Collection<String> getSelectedIds() {
        return List.copyOf(selected);
    }

    /** Selects the listed packs that are available, in order. */
    public void setSelected(Collection<String> ids) {
        selected.clear();
        for (String id : ids) {
            if (available.contains(id) && !selected.contains(id)) selected.add(id);
        }
    }

    /** The assets/ folder of a listed pack. */
    public Path assets(String id) {
        return folder.resolve(id.substring("file/".length())).resolve("assets");
    }
}
