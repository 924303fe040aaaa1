package dev.selradex.mcaquests.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import dev.selradex.mcaquests.McaQuests;
import dev.selradex.mcaquests.quest.QuestDefinition;
import dev.selradex.mcaquests.quest.target.TagAvailability;
import dev.selradex.mcaquests.quest.template.TemplateSpec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The quest definitions of every data pack, path {@code data/<ns>/mcaquests/quests/**.json}; a
 * quest's id is its file's path below that folder. An invalid file is logged and skipped, unless
 * strict JSON validation is on, which aborts the reload and keeps what was loaded before.
 */
@Mod.EventBusSubscriber(modid = "mcaquests")
public final class QuestRegistry extends SimpleJsonResourceReloadListener {

    private static final Gson GSON = new GsonBuilder().create();

    private static final String DIRECTORY = "mcaquests/quests";

    /** One reload's result: definitions by id and the pack each came from, swapped in whole. */
    private record Loaded(Map<ResourceLocation, QuestDefinition> quests, Map<ResourceLocation, String> sources) {
    }

    private static volatile Loaded loaded = new Loaded(Map.of(), Map.of());

    private static final AtomicInteger GENERATION = new AtomicInteger();

    public QuestRegistry() {
        super(GSON, DIRECTORY);
    }

    @SubscribeEvent
    public static void onAddReloadListener(AddReloadListenerEvent event) {
        event.addListener(new QuestRegistry());
    }

    /** Tags are bound after the reload, so what empty tags withhold is worked out here. */
    @SubscribeEvent
    public static void onTagsUpdated(TagsUpdatedEvent event) {
        if (event.getUpdateCause() == TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD) {
            recordUnofferable();
        }
    }

    public static Optional<QuestDefinition> get(ResourceLocation id) {
        return Optional.ofNullable(loaded.quests().get(id));
    }

    /** Every loaded definition, in id order. */
    public static Collection<QuestDefinition> all() {
        return loaded.quests().values();
    }

    /** The id of the pack the quest's definition was read from. */
    public static Optional<String> sourceOf(ResourceLocation id) {
        return Optional.ofNullable(loaded.sources().get(id));
    }

    /** Bumped by every reload, so caches built from definitions can tell they are stale. */
    public static int generation() {
        return GENERATION.get();
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, QuestDefinition> quests = new TreeMap<>();
        Map<ResourceLocation, String> sources = new HashMap<>();
        BuiltinPack.parseAll(files, manager, DIRECTORY, "Quest", QuestDefinition.CODEC).forEach((fileId, definition) -> {
            quests.put(fileId, definition.withId(fileId));
            sources.put(fileId, BuiltinPack.sourceOf(manager, DIRECTORY, fileId).orElse("(unknown)"));
        });
        List<String> warnings = new ArrayList<>();
        GuidanceValidator.validate(quests, warnings);
        warnings.forEach(warning -> McaQuests.LOGGER.warn("[MCA: Quests] {}", warning));

        loaded = new Loaded(Collections.unmodifiableMap(quests), Map.copyOf(sources));
        GENERATION.incrementAndGet();
        long bundled = sources.values().stream().filter(BuiltinPack::isBundledSource).count();
        McaQuests.LOGGER.info("[MCA: Quests] Loaded {} quest(s): {} from the built-in pack, {} from other packs.",
                quests.size(), bundled, quests.size() - bundled);
    }

    /** Records the quests that loaded but whose template or an objective draws from a tag known to be empty. */
    private static void recordUnofferable() {
        // Answers cached from the tags before this reload no longer hold.
        TagAvailability.clear();
        List<UnavailableContent.Entry> entries = new ArrayList<>();
        for (QuestDefinition definition : all()) {
            definition.template().flatMap(TemplateSpec::unofferableReason).or(() -> definition.objectives().stream()
                    .flatMap(objective -> objective.unofferableTarget().stream()).findFirst()).ifPresent(reason -> {
                McaQuests.LOGGER.warn("[MCA: Quests] Quest '{}' loaded but cannot be offered: {}",
                        definition.id(), reason.getString());
                entries.add(new UnavailableContent.Entry(definition.id(), definition.title().resolve(),
                        new UnavailableContent.Why(reason)));
            });
        }
        UnavailableContent.replace(UnavailableContent.Kind.QUEST, entries);
    }
}
