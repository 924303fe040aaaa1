package dev.selradex.mcaquests.quest.guidance;

import dev.selradex.mcaquests.api.guide.LocationState;
import dev.selradex.mcaquests.compat.McaCompat;
import dev.selradex.mcaquests.quest.DisplayNames;
import dev.selradex.mcaquests.quest.QuestDefinition;
import dev.selradex.mcaquests.quest.QuestManager;
import dev.selradex.mcaquests.quest.TurnInMode;
import dev.selradex.mcaquests.state.ActiveQuest;
import dev.selradex.mcaquests.state.KnownPlaces;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Turn-in hand-in resolution, used for all turn-in guidance:
 *
 * <ol>
 *   <li>The original giver is loaded and valid → active {@link GuidanceTarget} (LIVE).</li>
 *   <li>Another eligible villager is loaded → guide to the nearest eligible candidate.</li>
 *   <li>No villager loaded but the mode can be served by the original giver and that giver was
 *       witnessed → LAST_KNOWN model + a marker at the last seen position.</li>
 *   <li>Otherwise → UNKNOWN, descriptive only.</li>
 * </ol>
 *
 * Eligibility uses {@link QuestManager#canTurnInAt} so guidance never steers the player to a
 * villager the server will reject.
 */
public final class TurnInCandidates {
    /** Search radius for another eligible loaded villager. */
    static final double RADIUS = 48.0D;

    /** Arrival radius for a last-known hand-in marker. */
    private static final int LAST_KNOWN_ARRIVE_RADIUS = 16;

    private TurnInCandidates() {}

    /**
     * Where a quest can be handed in.
     *
     * @param villager a loaded villager the server will accept, or empty
     * @param target the active guidance target for this state (live follow, other villager, or a
     *     last-known marker); empty only when UNKNOWN
     * @param location the hand-in's belief state
     * @param who the display name to mention in messages
     * @param originalGiver whether this is the original giver
     */
    public record HandIn(Optional<LivingEntity> villager, Optional<GuidanceTarget> target,
                         LocationState location, Component who, boolean originalGiver) {}

    /**
     * Resolve the hand-in for {@code active}/{@code def} in {@code level}.
     * {@code known} enables the last-known fallback.
     */
    public static HandIn locate(ServerPlayer player, ActiveQuest active, QuestDefinition def,
                                ServerLevel level, @Nullable KnownPlaces known) {
        // This name is used only by the last-known and unknown results; live results name the
        // actual villager.
        Component who = who(active, def);
        // The lookup may yield null or a non-living entity. Both fall through to the
        // other-villager search.
        Entity giver = level.m_8791_(active.villagerUuid());
        // Eligibility is checked even for the original giver. A loaded giver that cannot take the
        // quest still falls through to other villagers.
        if (giver instanceof LivingEntity g && QuestManager.canTurnInAt(active, def, g)) {
            return new HandIn(Optional.of(g),
                    Optional.of(GuidanceTarget.ofEntity(g, GuidanceKind.VILLAGER, active.villagerName())),
                    LocationState.LIVE, active.villagerName(), true);
        }
        // The original giver is gone or can't take it — any other loaded eligible villager is a better lead.
        Optional<LivingEntity> other = nearest(player, active, def, level);
        if (other.isPresent()) {
            LivingEntity v = other.get();
            Component name = McaCompat.getVillagerDisplayName(v);
            return new HandIn(other,
                    Optional.of(GuidanceTarget.ofEntity(v, GuidanceKind.VILLAGER, name)),
                    LocationState.LIVE, name, false);
        }
        // Last-known fallback — only for modes the original giver can serve, and only if that giver
        // was witnessed.
        if (known != null && giverCanTakeIt(def)) {
            // Only the original giver's UUID is looked up; other eligible villagers are never used
            // for a last-known marker.
            Optional<KnownPlaces.Person> seen = known.person(active.villagerUuid());
            if (seen.isPresent()) {
                KnownPlaces.Person p = seen.get();
                // The stored dimension id is turned into a level key so the marker can point into
                // another dimension.
                ResourceKey<Level> dim =
                        ResourceKey.m_135785_(Registries.f_256858_, p.dimension());
                GuidanceTarget lastKnown = GuidanceTarget.ofPos(p.pos(), dim, GuidanceKind.VILLAGER,
                        active.villagerName(), LAST_KNOWN_ARRIVE_RADIUS, false).asLastKnown();
                // originalGiver is true here even though no villager is loaded, because the marker
                // is the giver's last seen place.
                return new HandIn(Optional.empty(), Optional.of(lastKnown), LocationState.LAST_KNOWN, who, true);
            }
        }
        // No live villager, no last known place: descriptive only.
        return new HandIn(Optional.empty(), Optional.empty(), LocationState.UNKNOWN, who, false);
    }

    /** The nearest loaded eligible turn-in villager within {@link #RADIUS}, if any. */
    static Optional<LivingEntity> nearest(ServerPlayer player, ActiveQuest active, QuestDefinition def,
                                          ServerLevel level) {
        // The filter keeps only MCA villagers that canTurnInAt accepts, matching what the server
        // allows.
        List<LivingEntity> candidates = level.m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(RADIUS),
                e -> e.m_6084_() && McaCompat.isMcaVillager(e)
                        && QuestManager.canTurnInAt(active, def, e));
        // Returns the closest candidate to the player, or empty when none are found.
        return candidates.stream().min(Comparator.comparingDouble(e -> e.m_20280_(player)));
    }

    /** Modes a {@link KnownPlaces#person last-known} position can actually serve. */
    private static boolean giverCanTakeIt(QuestDefinition def) {
        // SPECIFIED_PROFESSION and any other mode never get a last-known marker.
        TurnInMode mode = def.turnIn().mode();
        return mode == TurnInMode.ORIGINAL_GIVER
                || mode == TurnInMode.SAME_PROFESSION
                || mode == TurnInMode.ANY_VILLAGER;
    }

    /** A friendly name for the acceptable hand-in recipient, for non-judgmental messages. */
    public static Component who(ActiveQuest active, QuestDefinition def) {
        return switch (def.turnIn().mode()) {
            case ANY_VILLAGER -> Component.m_237115_("mcaquests.guidance.turnin.any_villager");
            case SPECIFIED_PROFESSION -> professions(def.turnIn().professions());
            // With no recorded profession, only the giver's name is shown.
            case SAME_PROFESSION -> active.villagerProfession() != null
                    ? Component.m_237110_("mcaquests.guide.turnin.same_profession",
                            active.villagerName(), DisplayNames.name(active.villagerProfession()))
                    : active.villagerName();
            // ORIGINAL_GIVER and any mode not listed above name the original giver.
            default -> active.villagerName();
        };
    }

    /**
     * Names are joined with ", ", so two professions read "A, B". An empty list still yields the
     * any-of message with an empty list.
     */
    private static Component professions(List<ResourceLocation> list) {
        MutableComponent joined = Component.m_237119_();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) joined.m_7220_(Component.m_237113_(", "));
            joined.m_7220_(DisplayNames.name(list.get(i)));
        }
        return Component.m_237110_("mcaquests.guide.turnin.any_of", joined);
    }
}
