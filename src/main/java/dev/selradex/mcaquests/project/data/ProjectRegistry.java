package dev.selradex.mcaquests.project.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import dev.selradex.mcaquests.McaQuests;
import dev.selradex.mcaquests.data.BuiltinPack;
import dev.selradex.mcaquests.data.GuidanceValidator;
import dev.selradex.mcaquests.data.UnavailableContent;
import dev.selradex.mcaquests.project.ProjectDefinition;
import dev.selradex.mcaquests.project.ProjectPhase;
import dev.selradex.mcaquests.quest.target.TagAvailability;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The project definitions of every data pack, path {@code data/<ns>/mcaquests/projects/**.json};
 * a project's id is its file's path below that folder. An invalid file is logged and skipped,
 * unless strict JSON validation is on, which aborts the reload and keeps what was loaded before.
 */
@Mod.EventBusSubscriber(modid = "mcaquests")
public final class ProjectRegistry extends SimpleJsonResourceReloadListener {

    private static final Gson GSON = new GsonBuilder().create();

    private static final String DIRECTORY = "mcaquests/projects";

    private static volatile Map<ResourceLocation, ProjectDefinition> loaded = Map.of();

    public ProjectRegistry() {
        super(GSON, DIRECTORY);
    }

    @SubscribeEvent
    public static void onAddReloadListener(AddReloadListenerEvent event) {
        event.addListener(new ProjectRegistry());
    }

    /** Tags are bound after the reload, so what empty tags withhold is worked out here. */
    @SubscribeEvent
    public static void onTagsUpdated(TagsUpdatedEvent event) {
        if (event.getUpdateCause() == TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD) {
            recordUnofferable();
        }
    }

    /** A loaded definition that can be offered; one that cannot is named by {@link UnavailableContent}. */
    public static Optional<ProjectDefinition> get(ResourceLocation id) {
        return Optional.ofNullable(loaded.get(id))
                .filter(def -> UnavailableContent.get(UnavailableContent.Kind.PROJECT, id).isEmpty());
    }

    /** Every loaded definition that can be offered, in id order. */
    public static Collection<ProjectDefinition> all() {
        return loaded.values().stream().filter(def -> get(def.id()).isPresent()).toList();
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, ProjectDefinition> projects = new TreeMap<>();
        BuiltinPack.parseAll(files, manager, DIRECTORY, "Project", ProjectDefinition.CODEC)
                .forEach((fileId, definition) -> projects.put(fileId, definition.withId(fileId)));
        for (ProjectDefinition definition : projects.values()) {
            List<String> warnings = new ArrayList<>();
            for (int i = 0; i < definition.phaseCount(); i++) {
                ProjectPhase phase = definition.phase(i);
                String prefix = "Project '" + definition.id() + "' phase " + phase.keyOr(i) + ":";
                phase.guidance().ifPresent(meta -> GuidanceValidator.validatePhase(prefix, meta,
                        phase.objectives().size(), warnings).forEach(error -> warnings.add(error
                        + " (this phase's guidance is ignored)")));
            }
            warnings.forEach(warning -> McaQuests.LOGGER.warn("[MCA: Quests] {}", warning));
        }
        loaded = Collections.unmodifiableMap(projects);
        McaQuests.LOGGER.info("[MCA: Quests] Loaded {} project(s).", projects.size());
    }

    /** Records the projects that loaded but whose objective draws from a tag known to be empty. */
    private static void recordUnofferable() {
        // Answers cached from the tags before this reload no longer hold.
        TagAvailability.clear();
        List<UnavailableContent.Entry> entries = new ArrayList<>();
        for (ProjectDefinition definition : loaded.values()) {
            definition.phases().stream().flatMap(phase -> phase.objectives().stream())
                    .flatMap(objective -> objective.unofferableTarget().stream()).findFirst().ifPresent(reason -> {
                        McaQuests.LOGGER.warn("[MCA: Quests] Project '{}' loaded but cannot be offered: {}",
                                definition.id(), reason.getString());
                        entries.add(new UnavailableContent.Entry(definition.id(), definition.displayTitle(),
                                new UnavailableContent.Why(reason)));
                    });
        }
        UnavailableContent.replace(UnavailableContent.Kind.PROJECT, entries);
    }
}
