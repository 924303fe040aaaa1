/*
 * Builds one spoken answer to a player's hint question about an active quest. answer plans
 * guidance for the quest, using the selected objective only when the selection belongs to this
 * quest, then takes the objective guide whose index matches the planned task. It gathers fact
 * components by question kind, capping how many each source may add, joins them with spaces and
 * hands both the message and a QuestHintContext to QuestDialogueHooks.resolveHint, whose result is
 * returned. WHY_NOT draws on ProgressLog's newest refusal, and where uses per-player ask counts so
 * withheld locations give out hints a step at a time.
 */
package dev.selradex.mcaquests.quest.guidance;

import dev.selradex.mcaquests.api.QuestDialogueHooks;
import dev.selradex.mcaquests.api.guide.HintQuestion;
import dev.selradex.mcaquests.api.guide.LocationState;
import dev.selradex.mcaquests.api.guide.ObjectiveGuide;
import dev.selradex.mcaquests.api.guide.QuestHintContext;
import dev.selradex.mcaquests.quest.DisplayNames;
import dev.selradex.mcaquests.state.ActiveQuest;
import dev.selradex.mcaquests.state.PlayerQuestData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class QuestHints {
    /**
     * Player, then "instanceKey|objectiveKey", then how many times WHERE was asked while the
     * location was withheld.
     */
    private static final Map<UUID, Map<String, Integer>> ASKED = new ConcurrentHashMap<>();

    private QuestHints() {}

    public static Component answer(ServerPlayer player, ServerLevel level, PlayerQuestData data,
                                   ActiveQuest active, @Nullable Entity villager, HintQuestion question) {
        // An empty key is passed when the player's selection is for a different quest.
        var focusedKey = data.selection().matches(active) ? data.selection().objectiveKey() : "";
        var plan = GuidancePlanner.plan(player, level, data, active, focusedKey, true,
                GuidancePlanner.playerName(player));
        var task = plan.task();
        // The guide can be absent when no planned objective has the task's index; each branch then
        // falls back to task fields.
        var guide = plan.objectives().stream()
                .filter(objective -> objective.index() == task.objectiveIndex())
                .findFirst();
        var facts = new ArrayList<Component>();
        switch (question) {
            case WHERE -> where(player, task, guide, facts);
            case WHAT -> {
                facts.add(guide.map(ObjectiveGuide::summary).orElse(task.action()));
                guide.ifPresent(value -> value.supplies().stream().limit(2).forEach(facts::add));
            }
            case HOW -> {
                facts.add(task.action());
                guide.ifPresent(value -> value.counts().stream().limit(2).forEach(facts::add));
            }
            // Order is the newest refusal, up to two blockers and one plan note; the
            // nothing-refused line appears only if all three are empty, and one count line is
            // added after it either way.
            case WHY_NOT -> {
                var refusals = ProgressLog.refusals(player.m_20148_(), task.instanceKey(), 1);
                if (!refusals.isEmpty()) {
                    facts.addAll(refusals);
                }
                guide.ifPresent(value -> value.blockers().stream().limit(2).forEach(facts::add));
                plan.notes().stream().limit(1).forEach(facts::add);
                if (facts.isEmpty()) {
                    facts.add(Component.m_237110_("mcaquests.hint.nothing_refused", new Object[0]));
                }
                guide.ifPresent(value -> value.counts().stream().limit(1).forEach(facts::add));
            }
            // Up to three people from the guide; failing that, a hand-in line naming turn-in
            // candidates, or the task action when the plan has no definition.
            case WHO -> {
                guide.ifPresent(value -> value.people().stream().limit(3).forEach(facts::add));
                if (facts.isEmpty()) {
                    facts.add(plan.definition() == null
                            ? task.action()
                            : Component.m_237110_("mcaquests.hint.who.hand_in",
                            new Object[]{TurnInCandidates.who(active, plan.definition())}));
                }
            }
            default -> {
                facts.add(task.action());
                task.detail().ifPresent(facts::add);
                task.after().ifPresent(facts::add);
            }
        }
        // Keeps the message from being empty whatever a branch added.
        if (facts.isEmpty()) facts.add(task.action());
        // Facts are joined with a single space between them and none before the first.
        MutableComponent message = Component.m_237119_();
        for (int index = 0; index < facts.size(); index++) {
            if (index > 0) message.m_7220_(Component.m_237113_(" "));
            message.m_7220_(facts.get(index));
        }
        // The hook gets the same facts list as the joined message, along with the task's verb,
        // execution and location.
        var context = new QuestHintContext(question, active.questId(), task.objectiveKey(), task.verb(),
                task.execution(), task.location(), facts);
        return QuestDialogueHooks.resolveHint(player, villager, context, message);
    }

    private static void where(ServerPlayer player, TaskGuide task, Optional<ObjectiveGuide> guide,
                              List<Component> facts) {
        // The location counts as withheld if either the task or the objective guide says so.
        if (task.location() == LocationState.WITHHELD
                || guide.map(value -> value.location() == LocationState.WITHHELD).orElse(false)) {
            List<Component> hints = guide.map(ObjectiveGuide::hints).orElse(List.of());
            if (hints.isEmpty()) {
                facts.add(Component.m_237110_("mcaquests.hint.where.withheld", new Object[0]));
                return;
            }
            // Each repeated ask reveals one more hint, up to all of them.
            var asked = ASKED.computeIfAbsent(player.m_20148_(), ignored -> new ConcurrentHashMap<>());
            // merge starts the counter at 1 and adds 1 per ask; with three hints, asks one, two
            // and three show 1, 2 and 3 hints, and later asks keep showing all three.
            int count = asked.merge(task.instanceKey() + "|" + task.objectiveKey(), 1, Integer::sum);
            for (int index = 0; index < Math.min(count, hints.size()); index++) {
                facts.add(hints.get(index));
            }
            return;
        }
        if (task.target().isPresent()) {
            var target = task.target().get();
            // Instruction targets give their label alone, with no dimension name.
            if (target.kind() == GuidanceKind.INSTRUCTION) {
                facts.add(target.label());
            } else {
                // States without their own key, such as fixed ones, use the fixed wording with the
                // target label and dimension name.
                String key = switch (task.location()) {
                    case LIVE -> "mcaquests.hint.where.live";
                    case LAST_KNOWN -> "mcaquests.hint.where.last_known";
                    case APPROXIMATE -> "mcaquests.hint.where.approximate";
                    default -> "mcaquests.hint.where.fixed";
                };
                facts.add(Component.m_237110_(key, new Object[]{target.label(),
                        DisplayNames.name(target.dimension().m_135782_())}));
            }
        } else {
            // Without a target the answer only states the search situation.
            String key = switch (task.location()) {
                case SEARCHING -> "mcaquests.guide.search.searching";
                case DEFERRED -> "mcaquests.guide.search.deferred";
                case NONE -> "mcaquests.hint.where.anywhere";
                case UNSUPPORTED -> "mcaquests.hint.where.unsupported";
                default -> "mcaquests.hint.where.unknown";
            };
            facts.add(Component.m_237110_(key, new Object[0]));
        }
        // Only reached when the location is not withheld: one blocker and the first hint follow
        // the location line.
        guide.ifPresent(value -> value.blockers().stream().limit(1).forEach(facts::add));
        guide.ifPresent(value -> value.hints().stream().limit(1).forEach(facts::add));
    }

    public static void forget(UUID player) {
        ASKED.remove(player);
    }
}
