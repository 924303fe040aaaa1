/*
 * Defines an objective to talk to a number of different villagers of one profession, optionally
 * only near an anchored place. Progress is the default ObjectiveProgress.count against count. The
 * progress also records which villagers have been talked to (hasTalkedTo), which guidance uses to
 * skip them. matches tests the profession, and acceptsPlace tests the position through
 * destination, which turns the anchor's area into a Destination once the anchor resolves. guidance
 * combines these checks to point at the nearest remaining candidate around the player.
 */
package dev.selradex.mcaquests.quest.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.compat.McaCompat;
import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.DisplayNames;
import dev.selradex.mcaquests.quest.guidance.GuidanceKind;
import dev.selradex.mcaquests.quest.guidance.GuidanceTarget;
import dev.selradex.mcaquests.quest.target.LocationAnchor;
import dev.selradex.mcaquests.quest.target.ObjectiveArea;
import dev.selradex.mcaquests.state.ActiveQuest;

import java.util.Comparator;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Talk to {@code count} different villagers of a profession, each counted once; with
 * {@code at_location_of}, only villagers within {@code radius} blocks (default 64) of that place count.
 */
public record TalkToProfessionObjective(ResourceLocation profession, int count, Optional<LocationAnchor> atLocationOf,
                                        int radius) implements QuestObjective {

    /**
     * radius defaults to 64 and is only used to build the area around at_location_of; without that
     * anchor it has no effect.
     */
    public static final Codec<TalkToProfessionObjective> CODEC = RecordCodecBuilder.create(in -> in.group(
            ResourceLocation.f_135803_.fieldOf("profession").forGetter(TalkToProfessionObjective::profession),
            ExtraCodecs.f_144629_.fieldOf("count").forGetter(TalkToProfessionObjective::count),
            StrictCodecs.strictOptional(LocationAnchor.CODEC, "at_location_of").forGetter(TalkToProfessionObjective::atLocationOf),
            StrictCodecs.strictOptional(ExtraCodecs.f_144629_, "radius", 64).forGetter(TalkToProfessionObjective::radius))
            .apply(in, TalkToProfessionObjective::new));

    /** The place the talks must happen at. */
    public record Destination(ObjectiveArea area) {
        /**
         * The centre of the anchor's resolved area.
         */
        public BlockPos pos() {
            return area.center();
        }

        /**
         * Taken from the area, which was built with the objective's radius.
         */
        public int radius() {
            return area.radius();
        }

        /** Whether the villager stands inside the place. */
        public boolean accepts(ServerLevel level, LivingEntity villager) {
            // The villager's coordinates are tested together with its level's dimension id, so the
            // area can also account for the dimension.
            return area.evaluatePoint(level.m_46472_().m_135782_(), villager.m_20185_(), villager.getY(),
                    villager.m_20189_()).inside();
        }
    }

    @Override
    public QuestObjectiveType<?> type() {
        return ObjectiveTypes.TALK_TO_PROFESSION;
    }

    @Override
    public int required() {
        return count;
    }

    /** Whether a villager of this profession (null: none) counts. */
    public boolean matches(@Nullable ResourceLocation villagerProfession) {
        // Comparing with equals on the configured id means a null profession never matches, so
        // villagers without one never count.
        return profession.equals(villagerProfession);
    }

    /** The place of {@code at_location_of}, once it is known; empty without one. */
    public Optional<Destination> destination(ServerPlayer player, ActiveQuest active, ServerLevel level) {
        // Empty in two cases: no at_location_of was given, or the anchor has no area for this copy
        // yet.
        return atLocationOf.flatMap(anchor -> anchor.area(player, active, radius)).map(Destination::new);
    }

    /** Whether the villager stands where talks count: anywhere without {@code at_location_of}. */
    public boolean acceptsPlace(ServerPlayer player, ActiveQuest active, ServerLevel level, Entity villager) {
        // With an anchor, a non-living entity never counts, and an unresolved destination also
        // counts as outside. So talks near an unbound place are refused rather than allowed.
        return atLocationOf.isEmpty() || villager instanceof LivingEntity living
                && destination(player, active, level).map(place -> place.accepts(level, living)).orElse(false);
    }

    /** The nearest villager still to talk to, within 64 blocks. */
    @Override
    public Optional<GuidanceTarget> guidance(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress,
                                             ServerLevel level) {
        // Searches a box grown by 64 in every direction around the player, then keeps only MCA
        // villagers with the right profession, accepted place and no recorded talk. The pick is
        // the one with the least m_20280_ to the player.
        return level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(64.0D),
                        candidate -> McaCompat.isMcaVillager(candidate) && candidate.m_6084_()
                                && !progress.hasTalkedTo(candidate.m_20148_())
                                && matches(McaCompat.getProfessionId(candidate).orElse(null))
                                && acceptsPlace(player, active, level, candidate))
                .stream().min(Comparator.comparingDouble(candidate -> candidate.m_20280_(player)))
                .map(next -> GuidanceTarget.ofEntity(next, GuidanceKind.VILLAGER, McaCompat.getVillagerDisplayName(next)));
    }

    @Override
    public Component describe() {
        // Names the profession through DisplayNames together with the count.
        return Component.m_237110_("mcaquests.objective.talk_to_profession", count, DisplayNames.name(profession));
    }
}
