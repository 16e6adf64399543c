// Stand-in for the client's resources: folders laid out like a pack's assets/, the top one first.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

public final class ResourceManager {
    private final List<Path> roots;

    public ResourceManager(List<Path> roots) {
        this.roots = roots;
    }

    /** The top copy of the file. */
    public Optional<Resource> getResource(Identifier id) {
        for (Path root : roots) {
            Path file = root.resolve(id.getNamespace()).resolve(id.getPath());
            if (Files.isRegularFile(file)) return Optional.of(new Resource(file));
        }
        return Optional.empty();
    }

    /** Every file under the folder path of each namespace, each id with its top copy. */
    public Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter) {
        Map<Identifier, Resource> found = new LinkedHashMap<>();
        try {
            for (Path root : roots) {
                if (!Files.isDirectory(root)) continue;
                try (Stream<Path> namespaces = Files.list(root)) {
                    for (Path namespace : namespaces.toList()) {
                        if (!Files.isDirectory(namespace.resolve(path))) continue;
                        try (Stream<Path> files = Files.walk(namespace.resolve(path))) {
                            files.filter(Files::isRegularFile).forEach(file -> {
                                // Any file name becomes an id here, while the game skips paths
                                // that are not valid ids.
                                Identifier id = Identifier.fromNamespaceAndPath(namespace.getFileName().toString(),
                                        namespace.relativize(file).toString().replace('\\', '/'));
                                if (filter.test(id)) found.putIfAbsent(id, new Resource(file));
                            });
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }
}
