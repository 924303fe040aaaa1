// Stand-in for Townstead's v1 API com.aetherianartificer.townstead.api.v1.ProfessionsApi: profession definitions and each entity's career, with XP awards.
package com.aetherianartificer.townstead.api.v1;

import com.aetherianartificer.townstead.api.v1.model.CareerSnapshot;
import com.aetherianartificer.townstead.api.v1.model.ProfessionProgressSnapshot;
import com.aetherianartificer.townstead.api.v1.model.ProfessionSnapshot;
import com.aetherianartificer.townstead.api.v1.model.ProgressionTrackSnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public final class ProfessionsApi {
    public final Map<String, ProfessionSnapshot> definitions = new ConcurrentHashMap<>();
    public final Map<UUID, CareerSnapshot> careers = new ConcurrentHashMap<>();

    /** By id, else by alias. */
    public Optional<ProfessionSnapshot> profession(String id) {
        ProfessionSnapshot found = definitions.get(id);
        return found != null ? Optional.of(found)
                : definitions.values().stream().filter(p -> p.aliases().contains(id)).findFirst();
    }

    public Set<String> professionIds() {
        return Set.copyOf(definitions.keySet());
    }

    public Optional<ProgressionTrackSnapshot> track(String id) {
        return profession(id).flatMap(ProfessionSnapshot::track);
    }

    public Optional<CareerSnapshot> career(Entity subject) {
        return Optional.ofNullable(careers.get(subject.m_20148_()));
    }

    public Optional<ProfessionProgressSnapshot> progress(Entity subject, String professionId) {
        return career(subject).flatMap(c -> c.progress().stream()
                .filter(p -> p.professionId().equals(professionId)).findFirst());
    }

    /**
     * Adds XP on the profession's track, within its max XP and (when asked, and the cap is positive) the daily cap,
     * and recomputes the tier. Returns the XP actually awarded.
     */
    public int awardXp(Entity subject, String professionId, int amount, boolean respectDailyCap, ResourceLocation source) {
        Optional<ProgressionTrackSnapshot> found = track(professionId);
        if (found.isEmpty() || amount <= 0) return 0;
        ProgressionTrackSnapshot track = found.get();
        CareerSnapshot career = career(subject).orElse(new CareerSnapshot(Optional.empty(), Set.of(), Set.of(),
                Set.of(), 0, List.of()));
        ProfessionProgressSnapshot old = progress(subject, professionId)
                .orElse(new ProfessionProgressSnapshot(professionId, 0, 0, track.maxTier(), 0, 0, 0));
        int granted = Math.min(amount, track.maxXp() - old.xp());
        if (respectDailyCap && track.dailyXpCap() > 0) granted = Math.min(granted, track.dailyXpCap() - old.xpToday());
        if (granted <= 0) return 0;
        int xp = old.xp() + granted;
        int tier = 0;
        while (tier < track.maxTier() && tier < track.tierThresholds().size() && xp >= track.tierThresholds().get(tier)) {
            tier++;
        }
        int toNext = tier < track.tierThresholds().size() ? track.tierThresholds().get(tier) - xp : 0;
        long tierUp = tier > old.tier() ? subject.m_9236_().m_46467_() : old.lastTierUpTick();
        List<ProfessionProgressSnapshot> progress = new ArrayList<>(career.progress());
        progress.remove(old);
        progress.add(new ProfessionProgressSnapshot(professionId, xp, tier, track.maxTier(), old.xpToday() + granted,
                toNext, tierUp));
        careers.put(subject.m_20148_(), new CareerSnapshot(career.primaryVocation(), career.careerHistory(),
                career.acquiredCareers(), career.learnedSkills(), career.lastVocationChangeDay(), List.copyOf(progress)));
        return granted;
    }
}
