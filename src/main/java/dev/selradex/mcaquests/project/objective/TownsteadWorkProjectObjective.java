/*
 * Turns Townstead work reports into shared project progress, one per matching event, with nothing
 * done on poll. Configuration is decoded by a map codec with defaults and then checked so that
 * only the event unit passes. Availability comes from the inherited Townstead checks, fed by the
 * OBSERVE_WORK grant and the system set built here. Each fact passes through a chain of
 * early-return filters: fact kind, anchored village and dimension, satisfaction, then the optional
 * profession, verb and object. The describe and explain methods build the player-facing text from
 * the same fields.
 */
package dev.selradex.mcaquests.project.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.compat.McaCompat;
import dev.selradex.mcaquests.compat.TownsteadCapability;
import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.project.ProjectDefinition;
import dev.selradex.mcaquests.project.state.ProjectState;
import dev.selradex.mcaquests.project.state.SharedObjectiveProgress;
import dev.selradex.mcaquests.quest.TownsteadCareers;
import dev.selradex.mcaquests.quest.objective.TownsteadWorkCompletedObjective;
import dev.selradex.mcaquests.quest.townstead.TownsteadEventFact;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ExtraCodecs;

/**
 * Counts Townstead work events by villagers whose home village is the
 * project's anchored village, in the anchor dimension. Optionally filtered by
 * profession, verb and object. Never polls.
 *
 * <p>{@code unit} is fixed to {@code "work_events"}; the codec rejects any
 * other unit because Townstead's work report carries no verified item
 * quantity.
 */
public record TownsteadWorkProjectObjective(
        Optional<String> profession,
        Optional<String> verb,
        Optional<ResourceLocation> object,
        int count,
        String unit,
        List<String> systems) implements TownsteadEventProjectObjective {

    /**
     * Here "unit" and "systems" have defaults of "work_events" and an empty list, while "count"
     * must be present.
     */
    private static final MapCodec<TownsteadWorkProjectObjective> BASE = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    StrictCodecs.strictOptional(Codec.STRING, "profession")
                            .forGetter(TownsteadWorkProjectObjective::profession),
                    StrictCodecs.strictOptional(Codec.STRING, "verb")
                            .forGetter(TownsteadWorkProjectObjective::verb),
                    StrictCodecs.strictOptional(ResourceLocation.f_135803_, "object")
                            .forGetter(TownsteadWorkProjectObjective::object),
                    ExtraCodecs.f_144629_.fieldOf("count")
                            .forGetter(TownsteadWorkProjectObjective::count),
                    StrictCodecs.strictOptional(Codec.STRING, "unit", "work_events")
                            .forGetter(TownsteadWorkProjectObjective::unit),
                    StrictCodecs.strictOptional(Codec.STRING.listOf(), "systems", List.of())
                            .forGetter(TownsteadWorkProjectObjective::systems))
                    .apply(instance, TownsteadWorkProjectObjective::new));

    // Only the verified event unit is accepted (see class notes).
    public static final Codec<TownsteadWorkProjectObjective> CODEC = BASE.flatXmap(o ->
            "work_events".equals(o.unit())
                    ? DataResult.success(o)
                    : DataResult.error(() -> "townstead_work_project 'unit' must be 'work_events': Townstead's work report carries no verified item quantity"),
            DataResult::success).codec();

    public TownsteadWorkProjectObjective {
        // List.copyOf throws on a null list or null element, so a bad systems entry fails
        // construction.
        systems = List.copyOf(systems);
    }

    @Override
    public ProjectObjectiveType<?> type() {
        return ProjectObjectiveTypes.TOWNSTEAD_WORK;
    }

    @Override
    public Set<TownsteadCapability> requiredCapabilities() {
        return Set.of(TownsteadCapability.OBSERVE_WORK);
    }

    @Override
    public Set<String> requiredSystems() {
        // "work" is always required and goes in first. Duplicates collapse, so systems ["work",
        // "farm"] yields {"work", "farm"}. The default featureBlocker reads this set.
        java.util.LinkedHashSet<String> out = new java.util.LinkedHashSet<>();
        out.add("work");
        out.addAll(systems);
        return Set.copyOf(out);
    }

    @Override
    public int required() {
        return count;
    }

    @Override
    public boolean poll(MinecraftServer server, ServerLevel level, ProjectDefinition def, ProjectState state,
            SharedObjectiveProgress progress) {
        // Always reports no change, so this objective's count only moves through onTownsteadEvent.
        return false; // pure event-driven: onTownsteadEvent is the only producer
    }

    @Override
    public boolean onTownsteadEvent(MinecraftServer server, ProjectDefinition def, ProjectState state,
            SharedObjectiveProgress progress, TownsteadEventFact fact) {
        // Every other fact kind is ignored.
        if (!(fact instanceof TownsteadEventFact.Work work)) {
            return false;
        }
        // This rejects a project with no anchored village and a villager with no home village.
        // Home 7 against anchored village 7 passes only when the dimensions also match.
        if (state.villageId().isEmpty() || work.homeVillage().isEmpty()
                || work.homeVillage().getAsInt() != state.villageId().getAsInt()
                || !state.anchorDimension().equals(work.dimension())) {
            return false;
        }
        // Once satisfied, events stop adding, so this path cannot push progress past required().
        if (isSatisfied(progress)) {
            return false;
        }
        // Profession matching goes through the career helper rather than plain string equality.
        if (profession.isPresent() && !TownsteadCareers.same(profession.get(), work.careerId())) {
            return false;
        }
        if (verb.isPresent() && !TownsteadWorkCompletedObjective.sameId(verb.get(), work.verb())) {
            return false;
        }
        // When an object filter is set, an event that carries no object fails, because the empty
        // Optional maps to false.
        if (object.isPresent() && !work.object().map(object.get()::equals).orElse(false)) {
            return false;
        }
        // One per matching event, whatever quantity the work involved, which matches the fixed
        // "work_events" unit.
        progress.add(1);
        return true;
    }

    @Override
    public Component describe() {
        // With no profession filter, the any-trade wording stands in for the career name.
        Component kind = profession
                .map(TownsteadCareers::name)
                .orElseGet(() -> Component.m_237115_("mcaquests.objective.townstead_work.any_trade"));
        return Component.m_237110_("mcaquests.project.objective.townstead_work", count, kind);
    }

    @Override
    public List<Component> explain(ProjectObjectiveContext context) {
        // Any blocker reason is placed first, ahead of the rule lines.
        List<Component> lines = new ArrayList<>(blockerLines());

        // Name the village when it can be resolved, otherwise "this village".
        Component village = context.state() == null || context.level() == null
                || context.state().villageId().isEmpty()
                ? Component.m_237115_("mcaquests.project.help.this_village")
                : McaCompat.villageName(context.level(), context.state().villageId().getAsInt())
                .map(Component::m_237113_)
                .orElseGet(() -> Component.m_237115_("mcaquests.project.help.this_village"));
        // The rule line names the village resolved above, falling back to the generic "this
        // village" text.
        lines.add(Component.m_237110_("mcaquests.project.help.work.rule", village));
        lines.add(Component.m_237115_("mcaquests.project.help.work.unit"));
        return lines;
    }

}
