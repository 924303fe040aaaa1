/*
 * Reloads Townstead chronicle policies from datapack JSON on each resource reload. A Forge event
 * hook adds a fresh listener instance, and the base class gathers the JSON files under DIRECTORY.
 * apply narrows those files through BuiltinPack.filter, then decodes each with StrictCodecs.parse
 * against the policy codec. The successful decodes are handed in file order to
 * TownsteadChroniclePolicy.replaceAll. Decode errors are logged per file, and the strict config
 * setting turns them into a QuestValidationException.
 */
package dev.selradex.mcaquests.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import dev.selradex.mcaquests.McaQuests;
import dev.selradex.mcaquests.McaQuestsConfig;
import dev.selradex.mcaquests.quest.townstead.TownsteadChroniclePolicy;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Datapack reload for the Townstead chronicle policies, path
 * {@code data/<ns>/mcaquests/townstead_chronicles/*.json}. An invalid file is logged and
 * skipped, unless strict JSON validation is on.
 */
@Mod.EventBusSubscriber(modid = "mcaquests")
public final class TownsteadChroniclePolicyLoader
        extends SimpleJsonResourceReloadListener {

    /**
     * A default Gson instance, used by the base class to parse each file.
     */
    private static final Gson GSON = new GsonBuilder().create();

    /**
     * The directory is relative to each namespace's data folder, and the base class keys files by
     * their path beneath it.
     */
    private static final String DIRECTORY = "mcaquests/townstead_chronicles";

    public TownsteadChroniclePolicyLoader() {
        super(GSON, DIRECTORY);
    }

    /**
     * Registered on the Forge bus through EventBusSubscriber, adding a new listener each time
     * reload listeners are gathered.
     */
    @SubscribeEvent
    public static void onAddReloadListener(AddReloadListenerEvent event) {
        event.addListener(new TownsteadChroniclePolicyLoader());
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files,
                         ResourceManager manager,
                         ProfilerFiller profiler) {
        // Only the entries BuiltinPack.filter keeps are decoded.
        files = BuiltinPack.filter(files, manager, DIRECTORY);
        // Strict mode is read once per reload, so every file in this pass follows the same
        // setting.
        boolean strict = McaQuestsConfig.COMMON.strictJsonValidation.get();
        // Insertion order follows the filtered file map.
        Map<ResourceLocation, TownsteadChroniclePolicy> loaded = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, JsonElement> entry : files.entrySet()) {
            ResourceLocation fileId = entry.getKey();
            StrictCodecs.parse(TownsteadChroniclePolicy.CODEC, JsonOps.INSTANCE, entry.getValue(),
                    message -> {
                        String error = "Townstead chronicle policy '" + fileId + "': " + message;
                        McaQuests.LOGGER.error("[MCA: Quests] {}", error);
                        // Strict mode aborts the reload on a broken file.
                        if (strict) {
                            throw new QuestValidationException(error);
                        }
                    })
                    .ifPresent(policy -> loaded.put(fileId, policy));
        }
        // Called even when no file decoded, in which case an empty map is passed.
        TownsteadChroniclePolicy.replaceAll(loaded);
        // The count is the number of policies decoded successfully, not the number of files seen.
        McaQuests.LOGGER.debug("Loaded {} Townstead chronicle polic(ies).", loaded.size());
    }
}
