package dev.selradex.mcaquests.quest.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.compat.TownsteadCapability;
import dev.selradex.mcaquests.compat.TownsteadTarget;
import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.TownsteadCareers;
import dev.selradex.mcaquests.quest.condition.QuestContext;
import dev.selradex.mcaquests.quest.target.TownsteadTargetResolver;
import dev.selradex.mcaquests.quest.townstead.TownsteadEventFact;
import dev.selradex.mcaquests.state.ActiveQuest;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.entity.Entity;

/**
 * Complete the work a Townstead villager did. Each reported work event counts once, so
 * {@code count} is a number of completions and {@link #unit} must be {@code work_events}.
 *
 * <p>{@link TownsteadTarget} narrows the subject: {@link TownsteadTarget#BOUND} counts one villager,
 * {@link TownsteadTarget#VILLAGE_ANY} any worker in the accepted village.
 *
 * <p>Work is only counted from acceptance onward, and the codec refuses a quest that asks otherwise.
 */
public record TownsteadWorkCompletedObjective(
        TownsteadTarget target,
        Optional<String> profession,
        Optional<String> verb,
        Optional<ResourceLocation> object,
        int count,
        String unit,
        boolean afterAcceptance,
        List<String> systems) implements TownsteadEventObjective {

    /**
     * The only unit validate accepts. It is also the codec default, so leaving out "unit" is
     * valid.
     */
    public static final String UNIT_WORK_EVENTS = "work_events";

    /**
     * Defaults when a key is left out: target is BOUND, unit is work_events, after_acceptance is
     * true and systems is empty.
     */
    private static final MapCodec<TownsteadWorkCompletedObjective> BASE =
            RecordCodecBuilder.mapCodec(instance -> instance.group(
                    StrictCodecs.strictOptional(TownsteadTarget.CODEC, "target", TownsteadTarget.BOUND)
                            .forGetter(TownsteadWorkCompletedObjective::target),
                    StrictCodecs.strictOptional(Codec.STRING, "profession")
                            .forGetter(TownsteadWorkCompletedObjective::profession),
                    StrictCodecs.strictOptional(Codec.STRING, "verb")
                            .forGetter(TownsteadWorkCompletedObjective::verb),
                    StrictCodecs.strictOptional(ResourceLocation.f_135803_, "object")
                            .forGetter(TownsteadWorkCompletedObjective::object),
                    ExtraCodecs.f_144629_.fieldOf("count").forGetter(TownsteadWorkCompletedObjective::count),
                    StrictCodecs.strictOptional(Codec.STRING, "unit", UNIT_WORK_EVENTS)
                            .forGetter(TownsteadWorkCompletedObjective::unit),
                    StrictCodecs.strictOptional(Codec.BOOL, "after_acceptance", true)
                            .forGetter(TownsteadWorkCompletedObjective::afterAcceptance),
                    StrictCodecs.strictOptional(Codec.STRING.listOf(), "systems", List.of())
                            .forGetter(TownsteadWorkCompletedObjective::systems)
            ).apply(instance, TownsteadWorkCompletedObjective::new));

    /**
     * Validation runs only when decoding. Encoding passes a record through unchecked, so a record
     * built in code with bad values still encodes.
     */
    public static final Codec<TownsteadWorkCompletedObjective> CODEC = BASE.flatXmap(
            TownsteadWorkCompletedObjective::validate, DataResult::success).codec();

    // Keep an immutable copy so the definition cannot change after load.
    public TownsteadWorkCompletedObjective {
        // List.copyOf throws on a null list or a null element, so a bad systems value fails here.
        systems = List.copyOf(systems);
    }

    /**
     * Checks run in this order and report only the first rule broken.
     */
    private static DataResult<TownsteadWorkCompletedObjective> validate(TownsteadWorkCompletedObjective o) {
        if (!UNIT_WORK_EVENTS.equals(o.unit)) {
            return DataResult.error(() -> "townstead_work_completed 'unit' must be '" + UNIT_WORK_EVENTS
                    + "': Townstead's work report carries no verified item quantity, so '" + o.unit
                    + "' cannot be counted");
        }
        if (!o.afterAcceptance) {
            return DataResult.error(() -> "townstead_work_completed 'after_acceptance' cannot be false: no"
                    + " record of work done before a quest was accepted is kept to count from");
        }
        // Only a bound villager or the accepted village can be the subject of work.
        if (o.target == TownsteadTarget.RECIPIENT) {
            return DataResult.error(() -> "townstead_work_completed 'target' cannot be 'recipient';"
                    + " use 'bound' or 'village_any'");
        }
        return DataResult.success(o);
    }

    @Override
    public QuestObjectiveType<?> type() {
        return ObjectiveTypes.TOWNSTEAD_WORK_COMPLETED;
    }

    /**
     * Every target except VILLAGE_ANY takes the second branch and needs READ_VILLAGER.
     */
    @Override
    public Set<TownsteadCapability> requiredCapabilities() {
        // Only a quest bound to one worker also needs to read that villager.
        return target == TownsteadTarget.VILLAGE_ANY
                ? Set.of(TownsteadCapability.OBSERVE_WORK)
                : Set.of(TownsteadCapability.OBSERVE_WORK, TownsteadCapability.READ_VILLAGER);
    }

    @Override
    public Set<String> requiredSystems() {
        // The LinkedHashSet drops a "work" that also appears in systems. Set.copyOf then makes the
        // result immutable but does not keep this order.
        Set<String> out = new LinkedHashSet<>();
        out.add("work");
        out.addAll(systems);
        return Set.copyOf(out);
    }

    @Override
    public int required() {
        return count;
    }

    @Override
    public int current(ServerPlayer player, ObjectiveProgress progress) {
        // The displayed value never exceeds count. With count 5 and 7 recorded, this shows 5.
        return Math.min(count, progress.count());
    }

    @Override
    public boolean isSatisfied(ServerPlayer player, ObjectiveProgress progress) {
        // Uses >= so that progress past count still counts as satisfied.
        return progress.count() >= count;
    }

    @Override
    public void freezeBaseline(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress,
            ServerLevel level) {
        // A village subject has no single identity to bind, so there is nothing to freeze: membership
        // is re-checked against the village id on every event instead.
        if (target == TownsteadTarget.VILLAGE_ANY || progress.targetUuid() != null) {
            // Once a worker UUID is stored, later calls never rebind it to a different villager.
            return;
        }
        // Bind the worker once; work is counted by events, so there is no count to snapshot.
        TownsteadTargetResolver.resolveForObjective(target, player, active, progress, level)
                .ifPresent(worker -> progress.setTargetUuid(worker.m_20148_()));
    }

    @Override
    public Optional<Entity> townsteadSubject(ServerPlayer player, ActiveQuest active,
            ObjectiveProgress progress, ServerLevel level) {
        // A village quest has no single subject entity.
        if (target == TownsteadTarget.VILLAGE_ANY) {
            return Optional.empty();
        }
        return TownsteadTargetResolver.resolveForObjective(target, player, active, progress, level);
    }

    @Override
    public Optional<Component> unavailableReason(ServerPlayer player, ActiveQuest active,
            ObjectiveProgress progress, ServerLevel level) {
        Optional<Component> base = TownsteadEventObjective.super.unavailableReason(
                player, active, progress, level);
        if (base.isPresent()) {
            return base;
        }
        // Reached only after the shared checks pass, so their reason is shown first.
        if (target == TownsteadTarget.VILLAGE_ANY && TownsteadVillageRef.accepted(active).isEmpty()) {
            // No village was recorded for this quest, so village work cannot be matched.
            return Optional.of(Component.m_237115_("mcaquests.objective.townstead.village_unknown"));
        }
        return Optional.empty();
    }

    @Override
    public boolean onTownsteadEvent(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress,
            TownsteadEventFact fact) {
        // Non-work facts and objectives that are already complete leave progress untouched, so
        // this path never pushes it past count.
        if (!(fact instanceof TownsteadEventFact.Work work) || progress.count() >= count) {
            return false;
        }
        if (target == TownsteadTarget.VILLAGE_ANY) {
            // The worker's home village is checked against the accepted village on every event.
            Optional<TownsteadVillageRef> village = TownsteadVillageRef.accepted(active);
            // A worker with no home village never counts toward a village quest.
            if (village.isEmpty() || work.homeVillage().isEmpty()
                    || !village.get().is(work.dimension(), work.homeVillage().getAsInt())) {
                return false;
            }
        } else {
            // A BOUND quest compares identity here. Profession, verb and object are evaluated after
            // this, against what Townstead observed.
            UUID bound = progress.targetUuid();
            // If no worker could be bound at acceptance, the first work event retries in the
            // player's current level. If that also finds no one, the event is dropped.
            if (bound == null) {
                freezeBaseline(player, active, progress, (ServerLevel) player.m_9236_());
                bound = progress.targetUuid();
            }
            if (bound == null || !bound.equals(work.worker())) {
                return false;
            }
        }
        // Filters are checked only after the subject matches.
        if (!matches(work)) {
            // Work that does not match the filters does not count.
            return false;
        }
        // Each matching event adds exactly one, whatever the work itself produced.
        progress.add(1);
        return true;
    }

    /** All declared filters must agree. An undeclared filter accepts; a declared one is never ignored. */
    boolean matches(TownsteadEventFact.Work work) {
        // Profession names are compared through TownsteadCareers.same, not by plain string
        // equality.
        if (profession.isPresent() && !TownsteadCareers.same(profession.get(), work.careerId())) {
            return false;
        }
        if (verb.isPresent() && !sameId(verb.get(), work.verb())) {
            return false;
        }
        // The object check comes last because it decides the result directly.
        if (object.isPresent()) {
            // An action with no object cannot satisfy an object requirement.
            return work.object().map(object.get()::equals).orElse(false);
        }
        return true;
    }

    /** Verbs arrive bare ("woodcut") or namespaced; two that differ only by writing still name one task. */
    public static boolean sameId(String wanted, String actual) {
        // A work event with a null or empty verb never matches a declared verb.
        if (actual == null || actual.isEmpty()) {
            return false;
        }
        // "woodcut" and "TOWNSTEAD:Woodcut" both become namespaced and match, because the
        // comparison ignores case. "other:woodcut" does not match "woodcut".
        String wantedId = wanted.indexOf(':') >= 0 ? wanted : "townstead:" + wanted;
        String actualId = actual.indexOf(':') >= 0 ? actual : "townstead:" + actual;
        return wantedId.equalsIgnoreCase(actualId);
    }

    @Override
    public boolean isTriviallySatisfied(QuestContext context) {
        // Work can only be counted through events, so nothing satisfies this objective up front.
        return false;
    }

    @Override
    public Component describe() {
        Component kind = profession.map(TownsteadCareers::name)
                .orElseGet(() -> Component.m_237115_("mcaquests.objective.townstead_work.any_trade"));
        String key = target == TownsteadTarget.VILLAGE_ANY
                ? "mcaquests.objective.townstead_work_completed.village"
                : "mcaquests.objective.townstead_work_completed.worker";
        return Component.m_237110_(key, count, kind);
    }
}
