// Stand-in for Minecraft 1.20.1 net.minecraft.tags.TagLoader: reads tag files (data/<ns>/tags/<kind>/**.json) and binds them to a registry.
package net.minecraft.tags;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * A tag file holds {"replace": bool, "values": [...]} where a value is an id, "#tag", or {"id": ..., "required": false}.
 * Packs add to a tag unless one replaces it. A tag with a missing required entry is left out (and logged).
 */
public class TagLoader<T> {
    private static final Logger LOGGER = LoggerFactory.getLogger(TagLoader.class);

    private final Registry<T> registry;
    private final String directory;

    public TagLoader(Registry<T> registry, String directory) {
        this.registry = registry;
        this.directory = directory;
    }

    /** Loads the item, block and entity type tags from the packs and binds them to the built-in registries. */
    public static void loadAndBindBuiltIn(ResourceManager manager) {
        // Only item, block and entity type tags are loaded here; Minecraft's tag reload covers
        // every registry that has a tag folder.
        new TagLoader<>(BuiltInRegistries.f_257033_, "tags/items").loadAndBind(manager);
        new TagLoader<>(BuiltInRegistries.f_256975_, "tags/blocks").loadAndBind(manager);
        new TagLoader<>(BuiltInRegistries.f_256780_, "tags/entity_types").loadAndBind(manager);
    }

    public void loadAndBind(ResourceManager manager) {
        Map<TagKey<T>, List<T>> bound = new LinkedHashMap<>();
        build(load(manager)).forEach((id, values) -> bound.put(TagKey.create(registry.key(), id), values));
        registry.bindTags(bound);
    }

    /** Tag id to its raw entries, merged over the packs. */
    public Map<ResourceLocation, List<Entry>> load(ResourceManager manager) {
        Map<ResourceLocation, List<Entry>> tags = new LinkedHashMap<>();
        String suffix = ".json";
        manager.listResourceStacks(directory, location -> location.m_135815_().endsWith(suffix)).forEach((location, stack) -> {
            String path = location.m_135815_();
            ResourceLocation id = new ResourceLocation(location.m_135827_(),
                    path.substring(directory.length() + 1, path.length() - suffix.length()));
            for (Resource resource : stack) {
                try (Reader reader = resource.openAsReader()) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    List<Entry> entries = tags.computeIfAbsent(id, ignored -> new ArrayList<>());
                    if (json.has("replace") && json.get("replace").getAsBoolean()) {
                        entries.clear();
                    }
                    for (JsonElement value : json.getAsJsonArray("values")) {
                        entries.add(Entry.fromJson(value));
                    }
                } catch (IOException | RuntimeException e) {
                    LOGGER.error("Couldn't read tag list {} from {} in data pack {}", id, location, resource.sourcePackId(), e);
                }
            }
        });
        return tags;
    }

    /** Resolves the entries to registry values; tags that reference missing required entries are dropped. */
    public Map<ResourceLocation, List<T>> build(Map<ResourceLocation, List<Entry>> entries) {
        Map<ResourceLocation, List<T>> built = new LinkedHashMap<>();
        for (ResourceLocation id : entries.keySet()) {
            resolve(id, entries, built, new HashSet<>());
        }
        return built;
    }

    private Optional<List<T>> resolve(ResourceLocation id, Map<ResourceLocation, List<Entry>> entries,
                                      Map<ResourceLocation, List<T>> built, Set<ResourceLocation> visiting) {
        if (built.containsKey(id)) {
            return Optional.of(built.get(id));
        }
        if (!entries.containsKey(id) || !visiting.add(id)) {
            return Optional.empty();
        }
        Set<T> values = new LinkedHashSet<>();
        // Stops at the first missing required entry and logs only that one, while Minecraft checks
        // every entry and logs all the missing references together.
        for (Entry entry : entries.get(id)) {
            if (entry.tag()) {
                Optional<List<T>> nested = resolve(entry.id(), entries, built, visiting);
                if (nested.isPresent()) {
                    values.addAll(nested.get());
                } else if (entry.required()) {
                    LOGGER.error("Couldn't load tag {} as it is missing following references: #{}", id, entry.id());
                    return Optional.empty();
                }
            } else {
                Optional<T> value = registry.getOptional(entry.id());
                if (value.isPresent()) {
                    values.add(value.get());
                } else if (entry.required()) {
                    LOGGER.error("Couldn't load tag {} as it is missing following references: {}", id, entry.id());
                    return Optional.empty();
                }
            }
        }
        List<T> list = List.copyOf(values);
        built.put(id, list);
        return Optional.of(list);
    }

    /** One value of a tag file. */
    public record Entry(ResourceLocation id, boolean tag, boolean required) {
        static Entry fromJson(JsonElement json) {
            String text;
            boolean required = true;
            if (json.isJsonObject()) {
                text = json.getAsJsonObject().get("id").getAsString();
                if (json.getAsJsonObject().has("required")) {
                    required = json.getAsJsonObject().get("required").getAsBoolean();
                }
            } else {
                text = json.getAsString();
            }
            boolean tag = text.startsWith("#");
            ResourceLocation id = ResourceLocation.m_135820_(tag ? text.substring(1) : text);
            if (id == null) {
                throw new JsonParseException("Invalid tag entry: " + text);
            }
            return new Entry(id, tag, required);
        }
    }
}
