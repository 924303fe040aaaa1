// Stand-in for Minecraft 1.20.1 net.minecraft.server.packs.resources.MultiPackResourceManager: data packs read from folder (or jar) roots.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

/** Each pack is a root holding data/<namespace>/...; the packs are given by id, bottom pack first. */
public class MultiPackResourceManager implements ResourceManager {
    private final Map<String, Path> packs;

    /**
     * Takes folder roots keyed by id, where Minecraft takes a pack type and pack resources; the
     * pack filters Minecraft applies are not applied here.
     */
    public MultiPackResourceManager(Map<String, Path> packs) {
        this.packs = new LinkedHashMap<>(packs);
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation location) {
        List<Resource> stack = getResourceStack(location);
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack.get(stack.size() - 1));
    }

    @Override
    public List<Resource> getResourceStack(ResourceLocation location) {
        List<Resource> stack = new ArrayList<>();
        packs.forEach((id, root) -> {
            // Always reads data, never assets, unlike a client-side manager in Minecraft.
            Path file = root.resolve("data").resolve(location.m_135827_()).resolve(location.m_135815_());
            if (Files.isRegularFile(file)) {
                stack.add(new Resource(id, file));
            }
        });
        return stack;
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String directory, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>();
        listResourceStacks(directory, filter).forEach((location, stack) -> found.put(location, stack.get(stack.size() - 1)));
        return found;
    }

    @Override
    public Map<ResourceLocation, List<Resource>> listResourceStacks(String directory, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, List<Resource>> found = new TreeMap<>();
        packs.forEach((id, root) -> {
            Path data = root.resolve("data");
            if (!Files.isDirectory(data)) {
                return;
            }
            try (Stream<Path> namespaces = Files.list(data)) {
                for (Path namespace : namespaces.filter(Files::isDirectory).toList()) {
                    Path base = namespace.resolve(directory);
                    if (!Files.isDirectory(base)) {
                        continue;
                    }
                    try (Stream<Path> files = Files.walk(base)) {
                        for (Path file : files.filter(Files::isRegularFile).sorted().toList()) {
                            String path = relative(namespace, file);
                            ResourceLocation location = ResourceLocation.m_135820_(name(namespace) + ":" + path);
                            if (location != null && filter.test(location)) {
                                found.computeIfAbsent(location, ignored -> new ArrayList<>()).add(new Resource(id, file));
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // Any listing error aborts the whole call here, while Minecraft's pack resources
                // log it and skip that path.
                throw new UncheckedIOException(e);
            }
        });
        return found;
    }

    private static String relative(Path base, Path file) {
        StringBuilder path = new StringBuilder();
        for (Path part : base.relativize(file)) {
            if (path.length() > 0) {
                path.append('/');
            }
            path.append(name(part));
        }
        return path.toString();
    }

    private static String name(Path path) {
        String name = path.getFileName().toString();
        return name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
    }
}
