package dev.selradex.mcaquests.quest.townstead;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.data.StrictCodecs;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * A Townstead chronicle binding carried by a quest, project or situation
 * definition.
 *
 * <p>For each matching outcome McA: Quests records a chronicle with the namespaced
 * {@link #trigger}. The recorded outcome is only used for diagnostics.
 *
 * <p>Validation requires the trigger to be a namespaced key outside the
 * {@code townstead}, {@code minecraft} and {@code cd} namespaces.
 */
public record TownsteadChroniclePolicy(Outcome outcome, String trigger,
                                       List<ResourceLocation> ids, List<String> categories,
                                       List<ResourceLocation> exclude, float magnitude) {

    /** The McA: Quests outcome that records the chronicle. */
    public enum Outcome {
        QUEST_COMPLETED, PROJECT_COMPLETED, SITUATION_RESOLVED;

        /**
         * Decoding ignores case, so "Quest_Completed" is accepted. Encoding always writes lower
         * case ("quest_completed"), so a round trip normalises the spelling.
         */
        static final Codec<Outcome> CODEC = Codec.STRING.flatXmap(raw -> {
            for (Outcome o : values()) {
                if (o.name().equalsIgnoreCase(raw)) return DataResult.success(o);
            }
            return DataResult.error(() -> "Unknown chronicle outcome '" + raw
                    + "'; expected quest_completed, project_completed or situation_resolved");
        }, o -> DataResult.success(o.name().toLowerCase(Locale.ROOT)));
    }

    /**
     * Absent ids, categories and exclude default to empty lists, which place no restriction.
     * Magnitude defaults to 1 and must lie in 0 to 100 inclusive.
     */
    private static final MapCodec<TownsteadChroniclePolicy> BASE =
            RecordCodecBuilder.mapCodec(inst -> inst.group(
                    Outcome.CODEC.fieldOf("outcome").forGetter(TownsteadChroniclePolicy::outcome),
                    Codec.STRING.fieldOf("trigger").forGetter(TownsteadChroniclePolicy::trigger),
                    StrictCodecs.strictOptional(ResourceLocation.f_135803_.listOf(), "ids", List.of())
                            .forGetter(TownsteadChroniclePolicy::ids),
                    StrictCodecs.strictOptional(Codec.STRING.listOf(), "categories", List.of())
                            .forGetter(TownsteadChroniclePolicy::categories),
                    StrictCodecs.strictOptional(ResourceLocation.f_135803_.listOf(), "exclude", List.of())
                            .forGetter(TownsteadChroniclePolicy::exclude),
                    StrictCodecs.strictOptional(Codec.floatRange(0f, 100f), "magnitude", 1f)
                            .forGetter(TownsteadChroniclePolicy::magnitude)
            ).apply(inst, TownsteadChroniclePolicy::new));

    /**
     * Validation runs only when decoding. Encoding passes a policy through unchecked, so one built
     * in code with a bad trigger still encodes.
     */
    public static final Codec<TownsteadChroniclePolicy> CODEC = BASE.flatXmap(
            TownsteadChroniclePolicy::validate,
            DataResult::success).codec();

    /**
     * List.copyOf makes the lists unmodifiable and throws on a null list or null element, so such
     * a policy fails at construction.
     */
    public TownsteadChroniclePolicy {
        ids = List.copyOf(ids);
        categories = List.copyOf(categories);
        exclude = List.copyOf(exclude);
    }

    private static DataResult<TownsteadChroniclePolicy> validate(TownsteadChroniclePolicy p) {
        ResourceLocation key = ResourceLocation.m_135820_(p.trigger);
        // A null key is rejected, and the colon test also rejects "harvest" (index -1) and
        // ":harvest" (index 0), so the namespace must always be written out.
        if (key == null || p.trigger.indexOf(':') <= 0) {
            return DataResult.error(() -> "townstead_chronicles 'trigger' must be a namespaced key, got '"
                    + p.trigger + "'");
        }
        String namespace = key.m_135827_();
        if (namespace.equals("townstead") || namespace.equals("minecraft") || namespace.equals("cd")) {
            return DataResult.error(() -> "townstead_chronicles 'trigger' cannot be in the '" + namespace
                    + "' namespace; Townstead only accepts other mods' own keys");
        }
        return DataResult.success(p);
    }

    /** Whether this policy claims the given outcome. */
    public boolean matches(Outcome kind, ResourceLocation definition, Optional<String> category) {
        // Exclusion wins over ids, so a definition listed in both never matches.
        if (kind != outcome || exclude.contains(definition)) return false;
        if (!ids.isEmpty() && !ids.contains(definition)) return false;
        // With categories set, an outcome with no category never matches. Project and situation
        // lookups always pass none, so a category list shuts those policies out.
        return categories.isEmpty() || category.map(categories::contains).orElse(false);
    }

    /**
     * Volatile so that readers see each replaced list whole. Select iterates one snapshot even if
     * replaceAll runs meanwhile.
     */
    private static volatile List<TownsteadChroniclePolicy> loaded = List.of();

    /**
     * Replaces the active bindings from a loaded definition set, in stable
     * resource-location order so the first matching policy wins deterministically.
     */
    public static void replaceAll(Map<ResourceLocation, TownsteadChroniclePolicy> policies) {
        loaded = policies.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .map(Map.Entry::getValue)
                .toList();
    }

    /** The binding for one concrete outcome. */
    public static Optional<TownsteadChroniclePolicy> select(Outcome kind, ResourceLocation definition,
                                                            Optional<String> category) {
        for (TownsteadChroniclePolicy policy : loaded) {
            if (policy.matches(kind, definition, category)) return Optional.of(policy);
        }
        return Optional.empty();
    }

    /** How many bindings are currently active. */
    public static int count() {
        return loaded.size();
    }
}
