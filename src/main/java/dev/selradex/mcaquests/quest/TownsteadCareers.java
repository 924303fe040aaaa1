package dev.selradex.mcaquests.quest;

import dev.selradex.mcaquests.compat.TownsteadBridge;
import dev.selradex.mcaquests.compat.TownsteadCapability;
import dev.selradex.mcaquests.compat.TownsteadCareerProgressView;
import dev.selradex.mcaquests.compat.TownsteadCareerView;
import dev.selradex.mcaquests.compat.TownsteadEvaluation;
import dev.selradex.mcaquests.compat.TownsteadProfessionDefView;
import dev.selradex.mcaquests.compat.TownsteadVillagerView;

import java.util.Locale;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

/**
 * Resolves Townstead profession ids and reads career progress. Ids are compared in lower-case
 * "namespace:path" form, with "minecraft" as the namespace when none is given.
 */
public final class TownsteadCareers {
    private static final String NO_TRADE = "minecraft:none";

    private TownsteadCareers() {
    }

    /** Progress read for one career of one subject. */
    public record Reading(String careerId, int xp, int tier, int maxTier, boolean practised) {}

    private static TownsteadBridge bridge() {
        return TownsteadBridge.Holder.get();
    }

    /** Whether the bridge grants {@code READ_CAREERS}. */
    public static boolean careersReadable() {
        return bridge().has(TownsteadCapability.READ_CAREERS);
    }

    /**
     * Empty for a null or blank id, or when careers are not readable. A found definition is kept
     * only if it truly answers to the declared id.
     */
    public static Optional<TownsteadProfessionDefView> definition(@Nullable String declared) {
        if (declared == null || declared.isBlank() || !careersReadable()) return Optional.empty();
        String wanted = declared.trim().toLowerCase(Locale.ROOT);
        Optional<TownsteadProfessionDefView> found = bridge().professionDefinition(wanted);
        if (found.isEmpty()) return Optional.empty();
        TownsteadProfessionDefView def = found.get();
        // A namespaced id must match exactly; the bridge's lookup alone is not taken as proof.
        if (wanted.indexOf(':') >= 0) {
            return def.answersTo(wanted) ? found : Optional.empty();
        }
        // A bare path tries the minecraft namespace first, so "farmer" is checked as
        // "minecraft:farmer".
        if (def.answersTo("minecraft:" + wanted)) return found;
        // A bare path resolves to a non-minecraft definition only when exactly one known id has that path.
        long sharing = bridge().professionIds().stream()
                .filter(id -> id.substring(id.indexOf(':') + 1).equals(wanted)).count();
        // The found definition must itself carry that path. If "a:baker" and "b:baker" are both
        // known, the count is 2 and "baker" resolves to nothing.
        return sharing == 1 && def.id().substring(def.id().indexOf(':') + 1).equals(wanted)
                ? found : Optional.empty();
    }

    /** Canonical profession id, or an empty string for a missing or blank id. */
    public static String canonical(@Nullable String declared) {
        if (declared == null || declared.isBlank()) return "";
        // Unknown ids still normalise, so two spellings of an unknown id compare equal.
        return definition(declared).map(TownsteadProfessionDefView::id).orElseGet(() -> normalise(declared));
    }

    /** Lower-cases the id and adds the {@code minecraft} namespace when none is given. */
    static String normalise(String id) {
        String lower = id.trim().toLowerCase(Locale.ROOT);
        return lower.indexOf(':') >= 0 ? lower : "minecraft:" + lower;
    }

    /**
     * Null or blank never matches, not even two blanks, although both would canonicalise to "".
     */
    public static boolean same(@Nullable String first, @Nullable String second) {
        return first != null && second != null && !first.isBlank() && !second.isBlank()
                && canonical(first).equals(canonical(second));
    }

    /**
     * A villager's own profession takes precedence over the bridge's primary vocation. A blank
     * result or minecraft:none gives empty.
     */
    public static Optional<String> current(@Nullable Entity subject, @Nullable TownsteadEvaluation evaluation) {
        if (subject == null) return Optional.empty();
        // A null evaluation gets a fresh one, so every read in this call uses the same evaluation.
        TownsteadEvaluation reads = evaluation == null ? new TownsteadEvaluation() : evaluation;
        Optional<TownsteadVillagerView> view = reads.villager(subject);
        if (view.isPresent()) {
            String trade = trade(view.get().professionId());
            return trade.isEmpty() ? Optional.empty() : Optional.of(trade);
        }
        return bridge().career(subject).flatMap(TownsteadCareerView::primaryVocation)
                .map(TownsteadCareers::trade)
                .filter(resolved -> !resolved.isEmpty());
    }

    /** Canonical trade id, or an empty string when the profession is {@code minecraft:none}. */
    public static String trade(@Nullable String professionId) {
        String career = canonical(professionId);
        return NO_TRADE.equals(career) ? "" : career;
    }

    /**
     * Career progress from the bridge when it is readable; otherwise, only for the career the subject currently
     * practises, the villager's own profession XP and level.
     */
    public static Optional<Reading> read(@Nullable Entity subject, String careerId,
                                         @Nullable TownsteadEvaluation evaluation) {
        if (subject == null || careerId == null || careerId.isBlank()) return Optional.empty();
        TownsteadEvaluation reads = evaluation == null ? new TownsteadEvaluation() : evaluation;
        Optional<String> current = current(subject, reads);
        // The career id is compared as given against the canonical trade. Callers therefore pass
        // "minecraft:farmer", not "farmer".
        boolean practised = current.map(careerId::equals).orElse(false);
        if (careersReadable()) {
            Optional<TownsteadCareerProgressView> progress = bridge().careerProgress(subject, careerId);
            if (progress.isPresent()) {
                TownsteadCareerProgressView p = progress.get();
                return Optional.of(new Reading(careerId, p.xp(), p.tier(), p.maxTier(), practised));
            }
            if (!practised) return Optional.empty();
        }
        if (!practised) return Optional.empty();
        // The fallback needs a villager view. Its profession level stands in for the tier, and the
        // max tier comes from the profession track.
        return reads.villager(subject).map(view -> new Reading(careerId, view.professionXp(),
                view.professionLevel(), reads.professionTrack(careerId).maxTier(), true));
    }

    /** Display name from the Townstead definition, falling back to the generic profession name. */
    public static Component name(String careerId) {
        return definition(careerId).map(TownsteadProfessionDefView::displayName)
                .filter(name -> !name.getString().isBlank())
                .orElseGet(() -> TownsteadNames.profession(careerId));
    }

    /** Rank phrase using the definition's rank name, or the default level translation. */
    public static Component rank(@Nullable String careerId, int tier) {
        Optional<String> named = careerId == null || careerId.isBlank()
                ? Optional.empty() : definition(careerId).flatMap(def -> def.rankName(tier));
        // Without a rank name for this tier, the default key embeds the level translation, e.g.
        // tier 3 uses "townstead.profession.level.3".
        return named.map(text -> Component.m_237110_("mcaquests.townstead.rank.named", tier, text))
                .orElseGet(() -> Component.m_237110_("mcaquests.townstead.rank.default",
                        tier, Component.m_237115_("townstead.profession.level." + tier)));
    }
}
