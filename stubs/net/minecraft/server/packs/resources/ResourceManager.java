// Stand-in for Minecraft 1.20.1 net.minecraft.server.packs.resources.ResourceManager: the data files of the enabled packs.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

/** Locations are data/<namespace>/<path> files; where packs share a file the last pack wins. */
public interface ResourceManager {
    /** The file from the top pack that has it. */
    Optional<Resource> getResource(ResourceLocation location);

    /** The file from every pack that has it, bottom pack first. */
    List<Resource> getResourceStack(ResourceLocation location);

    /** Files under the directory (recursively) whose location passes the filter, from the top pack that has each. */
    Map<ResourceLocation, Resource> listResources(String directory, Predicate<ResourceLocation> filter);

    Map<ResourceLocation, List<Resource>> listResourceStacks(String directory, Predicate<ResourceLocation> filter);
}
