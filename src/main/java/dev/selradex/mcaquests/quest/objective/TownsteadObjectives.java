package dev.selradex.mcaquests.quest.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import dev.selradex.mcaquests.compat.McaCompat;
import dev.selradex.mcaquests.compat.TownsteadBridge;
import dev.selradex.mcaquests.compat.TownsteadCapability;
import dev.selradex.mcaquests.compat.TownsteadNeedLevelView;
import dev.selradex.mcaquests.compat.TownsteadSpiritView;
import dev.selradex.mcaquests.compat.TownsteadTarget;
import dev.selradex.mcaquests.quest.TownsteadCareers;
import dev.selradex.mcaquests.quest.target.TownsteadTargetResolver;
import dev.selradex.mcaquests.state.ActiveQuest;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * What the polled Townstead objectives share: poll time, holds, the accepted-village check, and the
 * readings ("paths") state and change objectives compare: {@code need.<need id>},
 * {@code profession.xp} and {@code profession.tier} of a villager; {@code village.spirit_points},
 * {@code village.spirit_tier} and {@code village.buildings} of the accepted village.
 */
public final class TownsteadObjectives {
    /** Game time of the last poll. */
    static final String K_POLLED = "townstead_polled_at";
    private static final Set<String> PATHS = Set.of("profession.xp", "profession.tier",
            "village.spirit_points", "village.spirit_tier", "village.buildings");

    private TownsteadObjectives() {}

    /**
     * Ticks since the last poll, at most one poll interval so time unloaded or offline is never
     * credited; 0 on the first poll. Every call stamps the time, consuming the span.
     */
    public static long elapsedSincePoll(ObjectiveProgress progress, long gameTime, int pollIntervalTicks) {
        boolean first = !progress.extra().m_128441_(K_POLLED);
        long last = progress.extra().m_128454_(K_POLLED);
        progress.extra().m_128356_(K_POLLED, gameTime);
        return first ? 0L : Math.max(0L, Math.min(gameTime - last, Math.max(1, pollIntervalTicks)));
    }

    /** One hold step: credits {@code elapsed} while met; a false reading clears the hold if asked. */
    static boolean hold(ObjectiveProgress progress, boolean met, boolean reset, long elapsed) {
        if (met) progress.addElapsed(elapsed);
        else if (reset && progress.elapsedTicks() > 0) progress.resetElapsed();
        else return false;
        return true;
    }

    /** Progress that only rises: stores {@code reached}, capped at {@code required}, when it is higher. */
    static boolean rise(ObjectiveProgress progress, int reached, int required) {
        if (reached <= progress.count()) return false;
        progress.setCount(Math.min(required, reached));
        return true;
    }

    /** The codec, refusing on decode what fails {@code valid}. */
    static <T> Codec<T> checked(MapCodec<T> codec, Predicate<T> valid, String error) {
        return codec.flatXmap(o -> valid.test(o) ? DataResult.success(o) : DataResult.<T>error(() -> error),
                DataResult::success).codec();
    }

    /** Whole seconds of a hold as progress shows them, at least 1. */
    static int seconds(int holdTicks) {
        return Math.max(1, holdTicks / 20);
    }

    static boolean knownPath(String path) {
        return PATHS.contains(path) || path.startsWith("need.") && TownsteadNeedBandObjective.BANDS.containsKey(path.substring(5));
    }

    /** The living MCA villagers loaded in {@code level} whose home is the given village. */
    static List<Entity> residents(ServerLevel level, int villageId) {
        List<Entity> out = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            if (entity.m_6084_() && McaCompat.isMcaVillager(entity)
                    && McaCompat.getHomeVillageId(entity).orElse(-1) == villageId) out.add(entity);
        }
        return out;
    }

    /** The accepted village's spirit, if the quest has a village and Townstead reports one. */
    static Optional<TownsteadSpiritView> spirit(MinecraftServer server, ActiveQuest active) {
        return TownsteadVillageRef.accepted(active)
                .flatMap(v -> TownsteadBridge.Holder.get().spirit(server, v.dimension(), v.villageId()));
    }

    /** An objective about the accepted village: without one it cannot progress. */
    interface VillageScoped extends TownsteadObjective {
        default boolean needsVillage() {
            return true;
        }

        @Override
        default Optional<Component> unavailableReason(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress,
                                                      ServerLevel level) {
            Optional<Component> base = TownsteadObjective.super.unavailableReason(player, active, progress, level);
            return base.isPresent() || !needsVillage() || TownsteadVillageRef.accepted(active).isPresent() ? base
                    : Optional.of(Component.m_237115_("mcaquests.objective.townstead.village_unknown"));
        }
    }

    /** Holds a condition for {@link #holdTicks()}; progress is the whole seconds held. */
    interface Held extends TownsteadObjective {
        int holdTicks();

        @Override
        default int required() {
            return seconds(holdTicks());
        }

        @Override
        default int current(ServerPlayer player, ObjectiveProgress progress) {
            return Math.min(required(), (int) (progress.elapsedTicks() / 20));
        }

        @Override
        default boolean isSatisfied(ServerPlayer player, ObjectiveProgress progress) {
            return progress.elapsedTicks() >= holdTicks();
        }
    }

    /** An objective about {@link #target()}, bound once to the villager it resolves to. */
    interface Bound extends TownsteadObjective {
        TownsteadTarget target();

        @Override
        default void freezeBaseline(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress, ServerLevel level) {
            if (progress.targetUuid() == null) {
                townsteadSubject(player, active, progress, level).ifPresent(v -> progress.setTargetUuid(v.m_20148_()));
            }
        }

        @Override
        default Optional<Entity> townsteadSubject(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress,
                                                  ServerLevel level) {
            return TownsteadTargetResolver.resolveForObjective(target(), player, active, progress, level);
        }
    }

    /** A state or change objective: reads {@link #path()} of its bound villager, or of the accepted village. */
    interface PathObjective extends VillageScoped, Bound {
        String path();

        @Override
        default boolean needsVillage() {
            return path().startsWith("village.");
        }

        @Override
        default Set<TownsteadCapability> requiredCapabilities() {
            String path = path();
            if (path.startsWith("need.")) return Set.of(TownsteadCapability.READ_NEED_LEVELS);
            if (path.startsWith("profession.")) return Set.of(TownsteadCapability.READ_PROFESSION);
            return Set.of(path.startsWith("village.spirit") ? TownsteadCapability.READ_SPIRIT : TownsteadCapability.READ_BUILDING);
        }

        @Override
        default Set<String> requiredSystems() {
            return path().startsWith("profession.") ? Set.of("careers")
                    : path().startsWith("village.spirit") ? Set.of("spirit") : Set.of();
        }

        @Override
        default Set<String> requiredNeeds() {
            return path().startsWith("need.") ? Set.of(path().substring(5)) : Set.of();
        }

        @Override
        default Optional<Entity> townsteadSubject(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress,
                                                  ServerLevel level) {
            return needsVillage() ? Optional.empty() : Bound.super.townsteadSubject(player, active, progress, level);
        }

        /** The path's name for display. */
        default Component pathName() {
            return Component.m_264568_("mcaquests.townstead.path." + path(), path());
        }

        /** The reading now, or empty when it is unknown (never taken as 0). */
        default Optional<Double> reading(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress,
                                         ServerLevel level) {
            String path = path();
            MinecraftServer server = player.m_20194_();
            return switch (path) {
                case "village.spirit_points" -> spirit(server, active).map(s -> (double) s.points());
                case "village.spirit_tier" -> spirit(server, active).map(s -> (double) s.tier());
                case "village.buildings" -> TownsteadVillageRef.accepted(active).flatMap(v -> TownsteadBridge.Holder
                        .get().buildings(server, v.dimension(), v.villageId())).map(list -> (double) list.size());
                default -> townsteadSubject(player, active, progress, level).flatMap(subject -> path.startsWith("need.")
                        ? TownsteadBridge.Holder.get().needs(subject).flatMap(n -> n.level(path.substring(5)))
                                .filter(TownsteadNeedLevelView::enabled).map(l -> (double) l.value())
                        : TownsteadCareers.current(subject, null).flatMap(c -> TownsteadCareers.read(subject, c, null))
                                .map(r -> (double) (path.equals("profession.tier") ? r.tier() : r.xp())));
            };
        }
    }
}
