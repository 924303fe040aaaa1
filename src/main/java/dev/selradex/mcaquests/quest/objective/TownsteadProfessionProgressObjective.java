/*
 * Tracks one villager's standing in a named profession, either as XP gained since a frozen
 * baseline or as the tier reached. freezeBaseline() binds the villager and, in XP mode, freezes
 * the starting XP. poll() reads the villager's career record for the profession, turns it into a
 * reached value and passes that to the shared rise step, so the stored count never falls. The
 * declared capability and careers system make the objective report itself unavailable without
 * them.
 */
package dev.selradex.mcaquests.quest.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.api.PollingObjective;
import dev.selradex.mcaquests.compat.TownsteadCapability;
import dev.selradex.mcaquests.compat.TownsteadTarget;
import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.TownsteadCareers;
import dev.selradex.mcaquests.state.ActiveQuest;

import java.util.Optional;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ExtraCodecs;

/**
 * A resident's profession: {@code xp_delta} XP gained after acceptance, or {@code target_tier}
 * reached. With {@code require_current_profession}, nothing counts while the villager practises
 * another trade. Progress only rises.
 */
public record TownsteadProfessionProgressObjective(TownsteadTarget target, String profession,
        Optional<Integer> xpDelta, Optional<Integer> targetTier, boolean requireCurrentProfession)
        implements PollingObjective, TownsteadObjectives.Bound {

    /**
     * Decoding needs exactly one of xp_delta and target_tier and refuses the any-villager target.
     * require_current_profession defaults to true.
     */
    public static final Codec<TownsteadProfessionProgressObjective> CODEC = TownsteadObjectives.checked(
            RecordCodecBuilder.<TownsteadProfessionProgressObjective>mapCodec(i -> i.group(
                StrictCodecs.strictOptional(TownsteadTarget.CODEC, "target", TownsteadTarget.BOUND)
                        .forGetter(TownsteadProfessionProgressObjective::target),
                Codec.STRING.fieldOf("profession").forGetter(TownsteadProfessionProgressObjective::profession),
                StrictCodecs.strictOptional(ExtraCodecs.f_144629_, "xp_delta")
                        .forGetter(TownsteadProfessionProgressObjective::xpDelta),
                StrictCodecs.strictOptional(ExtraCodecs.f_144629_, "target_tier")
                        .forGetter(TownsteadProfessionProgressObjective::targetTier),
                StrictCodecs.strictOptional(Codec.BOOL, "require_current_profession", true)
                        .forGetter(TownsteadProfessionProgressObjective::requireCurrentProfession)
            ).apply(i, TownsteadProfessionProgressObjective::new)), o -> o.xpDelta.isPresent() != o.targetTier.isPresent()
            && o.target != TownsteadTarget.VILLAGE_ANY,
            "townstead_profession_progress is about one villager, with one of 'xp_delta' or 'target_tier'");

    @Override
    public QuestObjectiveType<?> type() {
        return ObjectiveTypes.TOWNSTEAD_PROFESSION_PROGRESS;
    }

    @Override
    public Set<TownsteadCapability> requiredCapabilities() {
        return Set.of(TownsteadCapability.READ_PROFESSION);
    }

    @Override
    public Set<String> requiredSystems() {
        return Set.of("careers");
    }

    @Override
    public int required() {
        // After decoding only one mode is set: XP mode needs xp_delta, and tier mode needs the
        // tier but never less than 1.
        return xpDelta.orElseGet(() -> Math.max(1, targetTier.orElse(1)));
    }

    private Optional<TownsteadCareers.Reading> reading(ServerPlayer player, ActiveQuest active,
                                                       ObjectiveProgress progress, ServerLevel level) {
        // Reads the villager's record for the named profession in its canonical form, not for
        // whichever trade it practises now. No resolved villager, or no record, gives empty.
        return townsteadSubject(player, active, progress, level)
                .flatMap(v -> TownsteadCareers.read(v, TownsteadCareers.canonical(profession), null));
    }

    @Override
    public void freezeBaseline(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress, ServerLevel level) {
        // Binding comes first, so the baseline records the villager's UUID.
        TownsteadObjectives.Bound.super.freezeBaseline(player, active, progress, level);
        if (xpDelta.isPresent() && !TownsteadBaseline.isFrozen(progress)) {
            reading(player, active, progress, level).ifPresent(r -> TownsteadBaseline.freeze(progress, "villager",
                    "profession.xp", progress.targetUuid(), r.xp(), level.m_46467_()));
        }
    }

    @Override
    public boolean poll(ServerPlayer player, ActiveQuest quest, ObjectiveProgress progress) {
        ServerLevel level = (ServerLevel) player.m_9236_();
        // In XP mode, the first poll only tries to freeze the baseline and reports no change, so
        // XP the villager already has never counts.
        if (xpDelta.isPresent() && !TownsteadBaseline.isFrozen(progress)) {
            freezeBaseline(player, quest, progress, level);
            return false;
        }
        Optional<TownsteadCareers.Reading> reading = reading(player, quest, progress, level);
        // An unread villager, or one retrained away from the trade, pauses the count.
        if (reading.isEmpty() || requireCurrentProfession && !reading.get().practised()) return false;
        // Example in XP mode: with baseline 120, a reading of 175 and xp_delta 50, this gives 55,
        // which rise() stores as 50. Fractional XP is truncated, and a reading below the baseline
        // gives 0.
        int reached = targetTier.isPresent() ? reading.get().tier()
                : (int) Math.max(0, reading.get().xp() - TownsteadBaseline.number(progress).orElse(0));
        // rise() ignores any value not above the stored count, so losing XP or a tier keeps the
        // earlier progress.
        return TownsteadObjectives.rise(progress, reached, required());
    }

    @Override
    public Component describe() {
        Component name = TownsteadCareers.name(profession);
        // Tier mode names the target rank, and XP mode shows the XP amount.
        return targetTier.isPresent()
                ? Component.m_237110_("mcaquests.objective.townstead_profession_progress.tier",
                        TownsteadCareers.rank(profession, targetTier.get()), name)
                : Component.m_237110_("mcaquests.objective.townstead_profession_progress.xp", required(), name);
    }
}
