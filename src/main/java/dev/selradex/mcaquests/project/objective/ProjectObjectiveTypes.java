/*
 * Builds a registry of project objective types and a codec that decodes any objective by its
 * "type" field. Each static field calls register, which stores the type in an insertion-ordered
 * map under the mcaquests namespace. CODEC reads "type" as a resource location, looks it up in
 * that map and hands the remaining fields to that type's own codec; encoding writes the type's id
 * back.
 */
package dev.selradex.mcaquests.project.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Every project objective type by id, and the codec that reads any of them by its {@code "type"}. */
public final class ProjectObjectiveTypes {

    /**
     * This must stay above the registered fields, because static initializers run in text order
     * and register would otherwise find this map still null.
     */
    private static final Map<ResourceLocation, ProjectObjectiveType<?>> TYPES = new LinkedHashMap<>();

    public static final ProjectObjectiveType<DonateItemObjective> DONATE_ITEM =
            register("donate_item", DonateItemObjective.CODEC);
    public static final ProjectObjectiveType<ProjectKillObjective> KILL_ENTITY =
            register("kill_entity", ProjectKillObjective.CODEC);
    public static final ProjectObjectiveType<ProjectPlaceBlockObjective> PLACE_BLOCK =
            register("place_block", ProjectPlaceBlockObjective.CODEC);
    public static final ProjectObjectiveType<ProjectTalkObjective> TALK_TO_PROFESSION =
            register("talk_to_profession", ProjectTalkObjective.CODEC);
    public static final ProjectObjectiveType<TownsteadStockProjectObjective> TOWNSTEAD_STOCK =
            register("townstead_stock_project", TownsteadStockProjectObjective.CODEC);
    public static final ProjectObjectiveType<TownsteadWorkProjectObjective> TOWNSTEAD_WORK =
            register("townstead_work_project", TownsteadWorkProjectObjective.CODEC);

    /**
     * For example, "type": "mcaquests:kill_entity" selects KILL_ENTITY and
     * ProjectKillObjective.CODEC reads the rest. A bare "kill_entity" parses as
     * minecraft:kill_entity, which is not registered, so decoding fails.
     */
    public static final Codec<ProjectObjective> CODEC = ResourceLocation.f_135803_
            .comapFlatMap(ProjectObjectiveTypes::lookup, ProjectObjectiveType::id)
            .dispatch("type", ProjectObjective::type, ProjectObjectiveType::codec);

    private ProjectObjectiveTypes() {
    }

    /**
     * The name is given the mcaquests namespace, so the ids written in data must use that prefix.
     */
    private static <T extends ProjectObjective> ProjectObjectiveType<T> register(String name, Codec<T> codec) {
        ProjectObjectiveType<T> type = new ProjectObjectiveType<>(new ResourceLocation("mcaquests", name), codec);
        TYPES.put(type.id(), type);
        return type;
    }

    /**
     * An unknown id yields an error result naming it, so decoding of that objective fails rather
     * than returning null.
     */
    private static DataResult<ProjectObjectiveType<?>> lookup(ResourceLocation id) {
        ProjectObjectiveType<?> type = TYPES.get(id);
        return type != null ? DataResult.success(type)
                : DataResult.error(() -> "unknown project objective type '" + id + "'");
    }
}
