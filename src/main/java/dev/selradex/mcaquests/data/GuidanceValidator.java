package dev.selradex.mcaquests.data;

import dev.selradex.mcaquests.quest.QuestDefinition;
import dev.selradex.mcaquests.quest.guidance.GuidanceMeta;
import dev.selradex.mcaquests.quest.objective.BountifulBountiesObjective;
import dev.selradex.mcaquests.quest.objective.BreakBlockObjective;
import dev.selradex.mcaquests.quest.objective.CraftItemObjective;
import dev.selradex.mcaquests.quest.objective.FishItemObjective;
import dev.selradex.mcaquests.quest.objective.InteractBlockObjective;
import dev.selradex.mcaquests.quest.objective.ItemDeliveryObjective;
import dev.selradex.mcaquests.quest.objective.KillEntityObjective;
import dev.selradex.mcaquests.quest.objective.ObtainItemObjective;
import dev.selradex.mcaquests.quest.objective.PlaceBlockObjective;
import dev.selradex.mcaquests.quest.objective.QuestObjective;
import dev.selradex.mcaquests.quest.objective.UseItemObjective;
import dev.selradex.mcaquests.quest.target.SourceHint;
import dev.selradex.mcaquests.quest.template.TemplateSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * Warn-level checks over quest guidance and source hints.
 *
 * <p>A source that names a structure found in only one dimension but names no dimension
 * itself is searched for in the player's own dimension; such hints draw a warning.
 */
public final class GuidanceValidator {

    /** Vanilla structures that are found in only one dimension, mapped to that dimension. */
    private static final Map<ResourceLocation, ResourceLocation> STRUCTURE_DIMENSIONS = Map.of(
            new ResourceLocation("minecraft", "fortress"),
            new ResourceLocation("minecraft", "the_nether"),
            new ResourceLocation("minecraft", "bastion_remnant"),
            new ResourceLocation("minecraft", "the_nether"),
            new ResourceLocation("minecraft", "nether_fossil"),
            new ResourceLocation("minecraft", "the_nether"),
            new ResourceLocation("minecraft", "ruined_portal_nether"),
            new ResourceLocation("minecraft", "the_nether"),
            new ResourceLocation("minecraft", "end_city"),
            new ResourceLocation("minecraft", "the_end"));

    private GuidanceValidator() {}

    /**
     * A guidance block with structural errors is dropped from its quest, which then loads
     * with the built-in guidance; each error is reported as a warning. Source hints are then
     * checked for a missing dimension.
     */
    public static void validate(Map<ResourceLocation, QuestDefinition> loaded, List<String> warnings) {
        // The loop walks a copy of the entries because its body replaces values in loaded with
        // put.
        for (Map.Entry<ResourceLocation, QuestDefinition> entry : List.copyOf(loaded.entrySet())) {
            QuestDefinition def = entry.getValue();
            String prefix = "Quest '" + def.id() + "':";
            // When a template defines objectives, its count is used instead of the literal list,
            // and guidance indices are checked against that count.
            int objectiveCount = objectiveCount(def);

            if (def.guidance().isPresent()) {
                List<String> errors = new ArrayList<>();
                // Errors are collected separately so that only they cause the drop; warnings go
                // straight into the shared list.
                def.guidance().get().validate(prefix, objectiveCount, errors, warnings);
                if (!errors.isEmpty()) {
                    for (String error : errors) {
                        warnings.add(error + " The guidance block is ignored; the quest loads with the built-in guidance.");
                    }
                    // The key stays in place; only the guidance is cleared from the definition.
                    loaded.put(entry.getKey(), def.withGuidance(Optional.empty()));
                }
            }

            List<QuestObjective> objectives = def.objectives();
            // Re-read after a possible drop, so that sources in a dropped guidance block no longer
            // count as covering an objective.
            QuestDefinition current = loaded.get(entry.getKey());
            for (int index = 0; index < objectives.size(); index++) {
                // This is an effectively final copy of the index for use in the lambda below.
                int position = index;
                // Guidance sources for this objective that name a dimension already cover it.
                boolean covered = current.guidanceMeta().forObjective(index)
                        .map(guided -> guided.sources().stream()
                                .anyMatch(source -> source.source().dimension().isPresent()))
                        .orElse(false);
                if (!covered) {
                    sourceOf(objectives.get(index))
                            .ifPresent(source -> checkDimension(
                                    prefix + " objective[" + position + "] source", source, warnings));
                }
            }

            // This reads guidance sources from the definition as loaded, before any drop above.
            def.guidanceMeta().objectives().forEach(guided -> guided.sources().forEach(source ->
                    checkDimension(prefix + " guidance objective " + guided.objective()
                            + " source '" + source.key() + "'", source.source(), warnings)));
        }
    }

    /**
     * The same check for a project phase. Unlike {@link #validate} this does not mutate its
     * input; it returns the errors to the caller.
     *
     * <p>Any {@code sources} key draws a warning, since a project phase does not use them.
     */
    public static List<String> validatePhase(String prefix, GuidanceMeta meta, int objectiveCount,
                                             List<String> warnings) {
        List<String> errors = new ArrayList<>();
        meta.validate(prefix, objectiveCount, errors, warnings);
        // These lines only add warnings; they never add to the returned errors.
        meta.objectives().stream().filter(entry -> !entry.sources().isEmpty())
                .forEach(entry -> warnings.add(prefix + " guidance objective " + entry.objective()
                        + " lists \"sources\", which a project phase does not use: its places are"
                        + " its own work area, sponsor and residents. They are ignored."));
        return errors;
    }

    /** The size the player sees: a template's generated objectives replace the literal ones. */
    static int objectiveCount(QuestDefinition def) {
        // Template objectives count only when they form a JSON array. A null or non-array value
        // falls back to the literal objectives.
        if (def.template().isPresent()
                && def.template().get().objectives() != null
                && def.template().get().objectives().isJsonArray()) {
            return def.template().get().objectives().getAsJsonArray().size();
        }
        return def.objectives().size();
    }

    static void checkDimension(String where, SourceHint source, List<String> warnings) {
        // Nothing to warn about when a dimension is given or no structure is named.
        if (source.dimension().isPresent() || source.structure().isEmpty()) return;
        ResourceLocation home = STRUCTURE_DIMENSIONS.get(source.structure().get());
        // Structures not in the table, including any from mods, never draw a warning.
        if (home != null) {
            warnings.add(where + " names " + source.structure().get() + ", which is only found in "
                    + home + ", without a \"dimension\"; add \"dimension\": \"" + home
                    + "\" so guidance routes the player there instead of searching their own world.");
        }
    }

    /** Every objective that carries a source hint, whatever kind it is. */
    public static Optional<SourceHint> sourceOf(QuestObjective objective) {
        // An objective kind not listed here gives no hint, and its source is never checked. A new
        // objective with a source must be added here.
        if (objective instanceof ItemDeliveryObjective o) return o.source();
        if (objective instanceof ObtainItemObjective o) return o.source();
        if (objective instanceof CraftItemObjective o) return o.source();
        if (objective instanceof FishItemObjective o) return o.source();
        if (objective instanceof UseItemObjective o) return o.source();
        if (objective instanceof InteractBlockObjective o) return o.source();
        if (objective instanceof BreakBlockObjective o) return o.source();
        if (objective instanceof PlaceBlockObjective o) return o.source();
        if (objective instanceof KillEntityObjective o) return o.source();
        if (objective instanceof BountifulBountiesObjective o) return o.source();
        return Optional.empty();
    }
}
