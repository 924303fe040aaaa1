package dev.selradex.mcaquests.project.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import dev.selradex.mcaquests.McaQuests;
import dev.selradex.mcaquests.McaQuestsConfig;
import dev.selradex.mcaquests.data.BuiltinPack;
import dev.selradex.mcaquests.data.GuidanceValidator;
import dev.selradex.mcaquests.data.QuestValidationException;
import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.project.ProjectDefinition;
import dev.selradex.mcaquests.project.ProjectPhase;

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

    public static Optional<ProjectDefinition> get(ResourceLocation id) {
        return Optional.ofNullable(loaded.get(id));
    }

    /** Every loaded definition, in id order. */
    public static Collection<ProjectDefinition> all() {
        return loaded.values();
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        files = BuiltinPack.filter(files, manager, DIRECTORY);
        boolean strict = McaQuestsConfig.COMMON.strictJsonValidation.get();
        Map<ResourceLocation, ProjectDefinition> projects = new TreeMap<>();
        for (Map.Entry<ResourceLocation, JsonElement> entry : files.entrySet()) {
            ResourceLocation fileId = entry.getKey();
            String source = BuiltinPack.sourceOf(manager, DIRECTORY, fileId).orElse("(unknown)");
            StrictCodecs.parse(ProjectDefinition.CODEC, JsonOps.INSTANCE, entry.getValue(), message -> {
                String error = "Project '" + fileId + "' from " + source + ": " + message;
                if (strict) {
                    throw new QuestValidationException(error);
                }
                McaQuests.LOGGER.warn("[MCA: Quests] {}. The file is skipped.", error);
            }).ifPresent(definition -> projects.put(fileId, definition.withId(fileId)));
        }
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
}
