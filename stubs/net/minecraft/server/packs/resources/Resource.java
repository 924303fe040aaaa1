// Stand-in for Minecraft 1.20.1 net.minecraft.server.packs.resources.Resource: one file of one pack.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class Resource {
    private final String sourcePackId;
    private final Path path;

    public Resource(String sourcePackId, Path path) {
        this.sourcePackId = sourcePackId;
        this.path = path;
    }

    /** The id of the pack the file comes from. */
    public String sourcePackId() {
        return sourcePackId;
    }

    public BufferedReader openAsReader() throws IOException {
        return Files.newBufferedReader(path, StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return path + " (" + sourcePackId + ")";
    }
}
