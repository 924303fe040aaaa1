package dev.selradex.mcaquests.data;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import dev.selradex.mcaquests.McaQuests;
import dev.selradex.mcaquests.McaQuestsConfig;

import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.fml.ModList;

/**
 * The content MCA: Quests ships in its own resources, loaded as the data pack {@value #PACK_ID}.
 *
 * <p>Bundled files under {@code compat/<modid>/} are for another mod's items and blocks: they load
 * only when that mod is present. A data pack's own {@code compat/} files always load.
 */
public final class BuiltinPack {

    /** The pack id Forge gives the mod's own resources. */
    public static final String PACK_ID = "mod:" + McaQuests.MOD_ID;

    private BuiltinPack() {
    }

    /** Whether {@code source}, a pack id, is the bundled pack; false for an unknown (null) source. */
    public static boolean isBundledSource(@Nullable String source) {
        return PACK_ID.equals(source);
    }

    /** The pack a listener's file {@code fileId} was read from: the top pack that has it. */
    public static Optional<String> sourceOf(ResourceManager manager, String directory, ResourceLocation fileId) {
        return manager.getResource(new ResourceLocation(fileId.m_135827_(),
                directory + "/" + fileId.m_135815_() + ".json")).map(Resource::sourcePackId);
    }

    /**
     * The files a listener should parse, sorted by id: every file except bundled compat files of a
     * mod that is not loaded.
     */
    public static Map<ResourceLocation, JsonElement> filter(Map<ResourceLocation, JsonElement> files,
                                                           ResourceManager manager, String directory) {
        Map<ResourceLocation, JsonElement> kept = new TreeMap<>();
        files.forEach((id, json) -> {
            String mod = compatMod(id);
            if (mod != null && !ModList.get().isLoaded(mod)
                    && isBundledSource(sourceOf(manager, directory, id).orElse(null))) {
                McaQuests.LOGGER.debug("[MCA: Quests] Skipped bundled '{}' in {}: mod '{}' is not loaded",
                        id, directory, mod);
                return;
            }
            kept.put(id, json);
        });
        return kept;
    }

    /**
     * Parses the {@link #filter filtered} files with the codec, by id. An invalid file is logged and
     * skipped, unless strict JSON validation is on, which aborts the reload. {@code kind} names the
     * content in messages, e.g. "Quest".
     */
    public static <T> Map<ResourceLocation, T> parseAll(Map<ResourceLocation, JsonElement> files, ResourceManager manager,
                                                      String directory, String kind, Codec<T> codec) {
        // Read once, so every file of this reload uses the same mode.
        boolean strict = McaQuestsConfig.COMMON.strictJsonValidation.get();
        Map<ResourceLocation, T> parsed = new TreeMap<>();
        filter(files, manager, directory).forEach((fileId, json) -> {
            String source = sourceOf(manager, directory, fileId).orElse("(unknown)");
            StrictCodecs.parse(codec, JsonOps.INSTANCE, json, message -> {
                String error = kind + " '" + fileId + "' from " + source + ": " + message;
                if (strict) {
                    throw new QuestValidationException(error);
                }
                McaQuests.LOGGER.warn("[MCA: Quests] {}. The file is skipped.", error);
            }).ifPresent(value -> parsed.put(fileId, value));
        });
        return parsed;
    }

    /** The mod a {@code compat/<modid>/...} path is for, or null for any other path. */
    @Nullable
    private static String compatMod(ResourceLocation id) {
        String[] parts = id.m_135815_().split("/");
        return parts.length > 2 && parts[0].equals("compat") ? parts[1] : null;
    }
}
