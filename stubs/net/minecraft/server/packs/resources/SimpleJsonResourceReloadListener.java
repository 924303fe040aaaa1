// Stand-in for Minecraft 1.20.1 net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener: reads data/<ns>/<directory>/**.json.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

/** Each file's id is its path below the directory without ".json"; a file that does not parse is logged and skipped. */
public abstract class SimpleJsonResourceReloadListener extends SimplePreparableReloadListener<Map<ResourceLocation, JsonElement>> {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleJsonResourceReloadListener.class);
    private static final String SUFFIX = ".json";

    private final Gson gson;
    private final String directory;

    public SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    @Override
    protected Map<ResourceLocation, JsonElement> prepare(ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, JsonElement> files = new HashMap<>();
        manager.listResources(directory, location -> location.m_135815_().endsWith(SUFFIX)).forEach((location, resource) -> {
            String path = location.m_135815_();
            ResourceLocation id = new ResourceLocation(location.m_135827_(),
                    path.substring(directory.length() + 1, path.length() - SUFFIX.length()));
            try (Reader reader = resource.openAsReader()) {
                // Gson.fromJson reads the file leniently, so this stub keeps some malformed JSON
                // (comments, unquoted names) that Minecraft, which parses data files strictly,
                // logs and skips.
                JsonElement json = gson.fromJson(reader, JsonElement.class);
                if (json == null) {
                    throw new JsonParseException("empty file");
                }
                files.put(id, json);
            } catch (IOException | JsonParseException e) {
                LOGGER.error("Couldn't parse data file {} from {}", id, location, e);
            }
        });
        return files;
    }
}
