// Stand-in for Minecraft 1.20.1 net.minecraft.locale.Language: the translation table, loaded from the mods' en_us.json files.
package net.minecraft.locale;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import com.google.gson.JsonParser;

public class Language {
    /**
     * Starts empty, unlike Minecraft, which starts from its built-in English table.
     */
    private static volatile Language instance = new Language(Map.of());

    private final Map<String, String> entries;

    public Language(Map<String, String> entries) {
        this.entries = Map.copyOf(entries);
    }

    public static Language getInstance() {
        return instance;
    }

    public static void inject(Language language) {
        instance = language;
    }

    /** Reads assets/<namespace>/lang/en_us.json of every namespace under each resource root; later roots win. */
    public static Language loadFrom(Collection<Path> roots) {
        Map<String, String> entries = new HashMap<>();
        for (Path root : roots) {
            Path assets = root.resolve("assets");
            if (!Files.isDirectory(assets)) {
                continue;
            }
            try (Stream<Path> namespaces = Files.list(assets)) {
                for (Path file : (Iterable<Path>) namespaces.map(ns -> ns.resolve("lang/en_us.json")).filter(Files::exists)::iterator) {
                    // Stores each string as written, whereas Minecraft's loader also rewrites
                    // numeric %d and %f format specifiers to %s.
                    JsonParser.parseString(Files.readString(file)).getAsJsonObject()
                            .entrySet().forEach(e -> entries.put(e.getKey(), e.getValue().getAsString()));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return new Language(entries);
    }

    public String getOrDefault(String key, String fallback) {
        return entries.getOrDefault(key, fallback);
    }
}
