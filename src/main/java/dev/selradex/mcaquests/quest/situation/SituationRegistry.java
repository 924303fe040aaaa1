package dev.selradex.mcaquests.quest.situation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import dev.selradex.mcaquests.McaQuests;
import dev.selradex.mcaquests.data.BuiltinPack;
import dev.selradex.mcaquests.quest.QuestDefinition;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The village situations of every data pack, path {@code data/<ns>/mcaquests/situations/**.json};
 * a situation's id is its file's path below that folder, and its quest runs under
 * {@link SituationIds#syntheticId}. An invalid file is logged and skipped, unless strict JSON
 * validation is on.
 */
@Mod.EventBusSubscriber(modid = "mcaquests")
public final class SituationRegistry extends SimpleJsonResourceReloadListener {

    private static final Gson GSON = new GsonBuilder().create();

    private static final String DIRECTORY = "mcaquests/situations";

    /** One reload's result: situations by id, and their quests by synthetic id. */
    private record Loaded(Map<ResourceLocation, SituationDefinition> situations,
                          Map<ResourceLocation, QuestDefinition> quests) {
    }

    private static volatile Loaded loaded = new Loaded(Map.of(), Map.of());

    public SituationRegistry() {
        super(GSON, DIRECTORY);
    }

    @SubscribeEvent
    public static void onAddReloadListener(AddReloadListenerEvent event) {
        event.addListener(new SituationRegistry());
    }

    public static Optional<SituationDefinition> get(ResourceLocation id) {
        return Optional.ofNullable(loaded.situations().get(id));
    }

    /** Every loaded situation, in id order. */
    public static Collection<SituationDefinition> all() {
        return loaded.situations().values();
    }

    /** The quest a loaded situation offers, by its synthetic id. */
    public static Optional<QuestDefinition> quest(ResourceLocation syntheticId) {
        return Optional.ofNullable(loaded.quests().get(syntheticId));
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, SituationDefinition> situations = new TreeMap<>();
        Map<ResourceLocation, QuestDefinition> quests = new TreeMap<>();
        BuiltinPack.parseAll(files, manager, DIRECTORY, "Situation", SituationDefinition.CODEC).forEach((fileId, definition) -> {
            ResourceLocation questId = SituationIds.syntheticId(fileId);
            situations.put(fileId, definition.withId(fileId));
            quests.put(questId, definition.offer().toQuestDefinition(questId, definition.enabled(), Optional.empty()));
        });
        loaded = new Loaded(Collections.unmodifiableMap(situations), Map.copyOf(quests));
        McaQuests.LOGGER.info("[MCA: Quests] Loaded {} situation(s).", situations.size());
    }
}
