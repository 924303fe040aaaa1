/*
 * Answers whether an entity or block the player inspects matters to their running quests, as a
 * Verdict with a headline and up to three detail lines. inspectEntity and inspectBlock first check
 * level, range and quest data, then walk the active quests with the tracked one first, skipping
 * any whose definition no longer resolves or whose execution gate is closed. Each objective that
 * is neither satisfied nor unavailable is matched by type in objectiveEntity or objectiveBlock.
 * Every answer passes through better, which keeps the first result of the highest weight. Project
 * guides are consulted last, whatever the quests said.
 */
package dev.selradex.mcaquests.quest.guidance;

import dev.selradex.mcaquests.McaQuestsConfig;
import dev.selradex.mcaquests.compat.CrimeBridge;
import dev.selradex.mcaquests.compat.McaCompat;
import dev.selradex.mcaquests.project.ProjectGuides;
import dev.selradex.mcaquests.quest.DisplayNames;
import dev.selradex.mcaquests.quest.QuestDefinition;
import dev.selradex.mcaquests.quest.QuestManager;
import dev.selradex.mcaquests.quest.TurnInMode;
import dev.selradex.mcaquests.quest.delivery.DeliveryLedger;
import dev.selradex.mcaquests.quest.objective.BreakBlockObjective;
import dev.selradex.mcaquests.quest.objective.BuildNearLocationObjective;
import dev.selradex.mcaquests.quest.objective.CureVillagerObjective;
import dev.selradex.mcaquests.quest.objective.DefendLocationObjective;
import dev.selradex.mcaquests.quest.objective.DefendVillagerObjective;
import dev.selradex.mcaquests.quest.objective.DeliverToVillagerObjective;
import dev.selradex.mcaquests.quest.objective.EscortEntityObjective;
import dev.selradex.mcaquests.quest.objective.FindMissingRelativeObjective;
import dev.selradex.mcaquests.quest.objective.HealEntityObjective;
import dev.selradex.mcaquests.quest.objective.InteractBlockObjective;
import dev.selradex.mcaquests.quest.objective.InventoryTransfer;
import dev.selradex.mcaquests.quest.objective.ItemDeliveryObjective;
import dev.selradex.mcaquests.quest.objective.KillEntityObjective;
import dev.selradex.mcaquests.quest.objective.ObjectiveProgress;
import dev.selradex.mcaquests.quest.objective.ObjectiveSupport;
import dev.selradex.mcaquests.quest.objective.PlaceBlockObjective;
import dev.selradex.mcaquests.quest.objective.ProtectEntityObjective;
import dev.selradex.mcaquests.quest.objective.QuestObjective;
import dev.selradex.mcaquests.quest.objective.TalkToProfessionObjective;
import dev.selradex.mcaquests.quest.objective.TameAnimalObjective;
import dev.selradex.mcaquests.quest.objective.TradeWithVillagerObjective;
import dev.selradex.mcaquests.quest.objective.VillagerTargeted;
import dev.selradex.mcaquests.quest.objective.WorkOutcome;
import dev.selradex.mcaquests.quest.situation.QuestDefinitions;
import dev.selradex.mcaquests.state.ActiveQuest;
import dev.selradex.mcaquests.state.PlayerQuestData;
import dev.selradex.mcaquests.state.QuestCapabilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Explains whether an inspected entity or block matters to the player's active quests, and
 * why. Read-only and stateless.
 *
 * <p>Every running quest is asked; the strongest verdict is kept, and the tracked quest is
 * asked first so it wins ties. Project guides are asked as well, independently of quests.
 */
public final class ActionLens {
    /**
     * Only static members are used, so the class is never instantiated.
     */
    private ActionLens() {}

    /**
     * What the inspected thing means for the player's quests. A result is chosen by
     * {@link #weight()} alone.
     */
    public enum Verdict {
        /** Nothing any quest asks of this. */
        UNRELATED,
        /** Doing this now will be credited. */
        COUNTS,
        /** This is what an objective asks for. */
        EXPECTED,
        /** Already counted here. */
        ALREADY,
        /** Right target, but something is still missing before it will count. */
        NOT_YET,
        /** Recognised, but it will not count as things stand. */
        NO,
        /** The inspected entity is the one an objective is about (heal, guard, find). */
        SUBJECT;

        /**
         * Cached because values() builds a new array on every call, and byOrdinal may be called
         * often.
         */
        private static final Verdict[] VALUES = values();

        /**
         * Maps an ordinal back to its constant in declared order, so reordering the constants
         * changes what a stored ordinal decodes to. Anything outside 0..6, such as -1 or 7, falls
         * back to UNRELATED.
         */
        public static Verdict byOrdinal(final int ordinal) {
            return ordinal >= 0 && ordinal < VALUES.length ? VALUES[ordinal] : UNRELATED;
        }

        /** Weight used to keep the strongest answer; ties keep the one already held. */
        int weight() {
            // COUNTS and EXPECTED share 5, so between them the one seen first wins. SUBJECT (2)
            // ranks below ALREADY (3) and NO (1) only beats UNRELATED. The switch has no default,
            // so a new constant will not compile until it is given a weight here.
            return switch (this) {
                case COUNTS, EXPECTED -> 5;
                case NOT_YET -> 4;
                case ALREADY -> 3;
                case SUBJECT -> 2;
                case NO -> 1;
                case UNRELATED -> 0;
            };
        }
    }

    /** A headline and at most three detail lines. */
    public record Result(Verdict verdict, Component headline, List<Component> lines) {
        /**
         * Shared empty answer returned by every early exit and by branches that have nothing to
         * say; its weight of 0 means any other verdict replaces it.
         */
        public static final Result UNRELATED = new Result(Verdict.UNRELATED,
                Component.m_237115_("mcaquests.lens.unrelated"), List.of());

        public Result {
            lines = lines.size() > 3 ? List.copyOf(lines.subList(0, 3)) : List.copyOf(lines);
        }

        /**
         * Varargs shorthand; List.of rejects null entries, so every detail line passed must be
         * non-null.
         */
        static Result of(Verdict verdict, Component headline, Component... lines) {
            return new Result(verdict, headline, List.of(lines));
        }
    }

    /**
     * Shorthand used for every headline and detail line: builds a message from a translation key
     * plus its arguments.
     */
    private static Component t(String key, Object... args) {
        return Component.m_237110_(key, args);
    }

    /** Maximum inspection distance in blocks. */
    public static double reach() {
        // If reading the configured distance throws a RuntimeException, 12.0 blocks is used
        // instead, so inspection still works without a readable config.
        try {
            return McaQuestsConfig.COMMON.guidanceInspectDistance.get();
        } catch (final RuntimeException noConfig) {
            return 12.0;
        }
    }

    // ---- entity -----------------------------------------------------------------------------

    public static Result inspectEntity(final ServerPlayer player, final Entity target) {
        // Only server-side inspection is answered, and the target must be in the player's own
        // level.
        if (!(player.m_9236_() instanceof ServerLevel level) || target.m_9236_() != level) {
            return Result.UNRELATED;
        }
        // Dead targets are ignored. The distance value is compared against reach() squared, so
        // with the 12.0 fallback the bound is 144.
        if (!target.m_6084_() || target.m_20280_(player) > reach() * reach()) {
            return Result.UNRELATED;
        }
        // Without quest data there is nothing to ask, including project guides.
        final PlayerQuestData data = QuestCapabilities.get(player).orElse(null);
        if (data == null) {
            return Result.UNRELATED;
        }
        // Starts at weight 0, so only a result of a stronger verdict ever replaces it.
        Result best = Result.UNRELATED;
        final ActiveQuest focused = data.trackedQuest().orElse(null);
        // Because better keeps the held result on ties, putting the tracked quest first lets it
        // win any equal-weight answer.
        for (final ActiveQuest active : ordered(data.active(), focused)) {
            final QuestDefinition base = QuestDefinitions.resolve(active.questId()).orElse(null);
            if (base == null) {
                continue;
            }
            // The per-instance definition is used from here on, not the shared base.
            final QuestDefinition def = active.resolve(base);
            if (QuestManager.executionGate(player, def, active).isPresent()) {
                continue; // gated quests say nothing
            }
            final Component title = def.title(active.textResolver(player));
            // The focused flag lets only the tracked quest explain why a near-miss target is
            // wrong; other quests return UNRELATED for those cases.
            best = better(best, entityFor(player, level, active, def, title, target, active == focused));
        }
        // Project guides answer regardless of the player's quests.
        best = better(best, ProjectGuides.inspectEntity(player, level, target));
        return best;
    }

    /**
     * Combines the hand-in check for the whole quest with one answer per open objective, keeping
     * the strongest.
     */
    private static Result entityFor(final ServerPlayer player, final ServerLevel level, final ActiveQuest active,
            final QuestDefinition def, final Component title, final Entity target, final boolean focused) {
        Result best = Result.UNRELATED;
        // MCA villagers get their MCA display name; any other entity uses target.m_5446_().
        final Component name = target instanceof LivingEntity living && McaCompat.isMcaVillager(living)
                ? McaCompat.getVillagerDisplayName(living) : target.m_5446_();
        // Computed once and shared by the hand-in check and every objective branch.
        final boolean villager = McaCompat.isMcaVillager(target);

        // Hand-in: asked of every running quest that is complete and not self-completing.
        if (villager && def.turnIn().mode() != TurnInMode.SELF_COMPLETE
                && QuestManager.isComplete(player, def, active)) {
            // At a villager that can take the hand-in, an active crime refusal downgrades COUNTS
            // (5) to NOT_YET (4) and adds the blocker line.
            if (QuestManager.canTurnInAt(active, def, target)) {
                // A villager refusing service over a crime cannot take the hand-in yet.
                best = better(best, CrimeBridge.refusesService(player, target)
                    ? Result.of(Verdict.NOT_YET, t("mcaquests.lens.hand_in", name, title),
                        t("mcaquests.guide.blocker.crime_refused"))
                    : Result.of(Verdict.COUNTS, t("mcaquests.lens.hand_in", name, title)));
            } else if (focused) {
                // Only the tracked quest says where the hand-in belongs instead, naming the
                // accepted villagers.
                best = better(best, Result.of(Verdict.NO, t("mcaquests.lens.hand_in.no", name, title),
                    t("mcaquests.lens.hand_in.who", TurnInCandidates.who(active, def))));
            }
        }

        final List<QuestObjective> objectives = def.objectives();
        for (int i = 0; i < objectives.size(); i++) {
            final QuestObjective objective = objectives.get(i);
            final ObjectiveProgress progress = active.progress(i);
            // Finished objectives and ones reporting an unavailable reason are skipped, so they
            // never produce a verdict.
            if (objective.isSatisfied(player, progress)
                    || objective.unavailableReason(player, active, progress, level).isPresent()) {
                continue;
            }
            best = better(best, objectiveEntity(player, level, active, def, title, objective, progress,
                target, name, villager, focused));
        }
        return best;
    }

    /**
     * Each branch returns as soon as its objective type matches, so the order matters: a
     * DefendVillagerObjective whose selector matches the target answers SUBJECT and never reaches
     * the foe checks below. A branch whose conditions fail may fall through to later ones.
     */
    private static Result objectiveEntity(final ServerPlayer player, final ServerLevel level, final ActiveQuest active,
            final QuestDefinition def, final Component title, final QuestObjective objective,
            final ObjectiveProgress progress, final Entity target, final Component name,
            final boolean villager, final boolean focused) {
        // Talking: right villager, right place, once.
        if (objective instanceof final TalkToProfessionObjective talk && villager) {
            // Null when the villager reports no profession; talk.matches then receives null.
            final ResourceLocation profession = McaCompat.getProfessionId(target).orElse(null);
            if (!talk.matches(profession)) {
                return focused ? Result.of(Verdict.NO,
                        t("mcaquests.lens.talk.wrong_profession", name, DisplayNames.name(talk.profession()), title))
                    : Result.UNRELATED;
            }
            // A target already recorded in progress answers ALREADY before the place check, even
            // if the place is wrong.
            if (progress.hasTalkedTo(target.m_20148_())) {
                return Result.of(Verdict.ALREADY, t("mcaquests.lens.talk.already", name, title));
            }
            if (!talk.acceptsPlace(player, active, level, target)) {
                return Result.of(Verdict.NO, t("mcaquests.lens.talk.wrong_place", name, title));
            }
            // The shown count is clamped: progress 5 with talk.count() 3 reads 3 of 3.
            return Result.of(Verdict.COUNTS, t("mcaquests.lens.talk.counts", name, title),
                t("mcaquests.lens.talk.progress", Math.min(progress.count(), talk.count()), talk.count()));
        }

        // The named recipient of a delivery.
        if (objective instanceof final DeliverToVillagerObjective delivery
                && target instanceof final LivingEntity living && villager) {
            // A villager who is not the locked recipient is named as wrong only for the tracked
            // quest.
            if (!ObjectiveSupport.matchesLocked(delivery.recipient(), living, player, active, progress, level)) {
                return focused ? Result.of(Verdict.NO, t("mcaquests.lens.deliver.wrong_recipient", name,
                    ObjectiveSupport.describeLocked(delivery.recipient(), player, active, progress, level)))
                    : Result.UNRELATED;
            }
            // For proof-only deliveries the full itemCount must be carried whatever the ledger
            // holds. Otherwise owed is itemCount minus units already delivered, floored at 0.
            // Example: 10 asked, 4 delivered, owed 6; carrying 2 leaves missing 4 and NOT_YET,
            // while carrying 6 or more gives COUNTS.
            final boolean proof = DeliveryLedger.isProofOnly(delivery);
            final int owed = proof ? delivery.itemCount() : Math.max(0,
                delivery.itemCount() - DeliveryLedger.units(delivery, progress));
            final int missing = Math.max(0, owed - ObjectiveSupport.countMatching(player, delivery.item()));
            return missing > 0
                ? Result.of(Verdict.NOT_YET, t("mcaquests.lens.deliver.recipient", name, title),
                    t("mcaquests.guide.supply.missing", missing, delivery.item().describe()))
                : Result.of(Verdict.COUNTS, t(proof ? "mcaquests.lens.deliver.show" : "mcaquests.lens.deliver.ready",
                    name, owed, delivery.item().describe()), t("mcaquests.lens.deliver.how"));
        }

        // Any villager the quest can be turned in at.
        if (objective instanceof final ItemDeliveryObjective itemDelivery
                && (villager && QuestManager.canTurnInAt(active, def, target))) {
            final boolean proof = BuiltinGuides.proofOnly(itemDelivery);
            // Proof-only needs the full count; otherwise only outstanding units are owed, so 8
            // asked with 3 outstanding and 1 carried gives missing 2.
            final int owed = proof ? itemDelivery.count() : itemDelivery.outstandingUnits(progress);
            // The two modes count with different slot arguments: null for proof-only, the default
            // source slots otherwise.
            final int carried = InventoryTransfer.countIn(player.m_150109_(),
                proof ? null : InventoryTransfer.defaultSourceSlots(player.m_150109_()),
                stack -> stack.m_150930_(itemDelivery.item()));
            final int missing = Math.max(0, owed - carried);
            return missing > 0
                ? Result.of(Verdict.NOT_YET, t("mcaquests.lens.deliver.recipient", name, title),
                    t("mcaquests.guide.supply.missing", missing, itemDelivery.item().m_41466_()))
                : Result.of(Verdict.COUNTS, t(proof ? "mcaquests.lens.deliver.show" : "mcaquests.lens.deliver.ready",
                    name, owed, itemDelivery.item().m_41466_()), t("mcaquests.lens.deliver.how"));
        }

        // Trading.
        if (objective instanceof final TradeWithVillagerObjective trade
                && target instanceof final LivingEntity trader && villager) {
            // A quest naming a specific villager checks that lock; otherwise any trader of the
            // matching profession is accepted.
            final boolean accepted = trade.villager().isPresent()
                ? ObjectiveSupport.matchesLocked(trade.villager().get(), trader, player, active, progress, level)
                : trade.matchesProfession(McaCompat.getProfessionId(trader).orElse(null));
            if (accepted) {
                return Result.of(Verdict.COUNTS, t("mcaquests.lens.trade.counts", name, title),
                    t("mcaquests.guide.trade_with_villager.counts"));
            }
            // Trades that would not count are reported only for the tracked quest.
            return focused ? Result.of(Verdict.NO, t("mcaquests.lens.trade.no", name, title)) : Result.UNRELATED;
        }

        // Healing: only a hurt target, and only with the remedy carried.
        if (objective instanceof final HealEntityObjective heal && target instanceof final LivingEntity healed
                && ObjectiveSupport.matchesLocked(heal.villager(), healed, player, active, progress, level)) {
            // The health ratio is compared with belowHealthFraction. A fraction of 0.5 is shown as
            // 50, and a ratio of 0.6 answers NOT_YET. When the second value is not above 0 the
            // ratio is skipped, which avoids dividing by zero, and only the remedy is checked.
            if (healed.m_21233_() > 0 && healed.m_21223_() / healed.m_21233_() >= heal.belowHealthFraction()) {
                return Result.of(Verdict.NOT_YET, t("mcaquests.lens.subject", name, title),
                    t("mcaquests.guide.blocker.not_hurt", name,
                        (int) Math.round(heal.belowHealthFraction() * 100.0)));
            }
            // A target that qualifies still answers NOT_YET while the player carries none of the
            // remedy item.
            if (ObjectiveSupport.countMatching(player, heal.item()) <= 0) {
                return Result.of(Verdict.NOT_YET, t("mcaquests.lens.subject", name, title),
                    t("mcaquests.guide.blocker.no_remedy", heal.item().describe()));
            }
            return Result.of(Verdict.COUNTS, t("mcaquests.lens.heal.counts", name, heal.item().describe()));
        }

        // The villager the quest works on.
        if (objective instanceof EscortEntityObjective || objective instanceof DefendVillagerObjective
                || objective instanceof ProtectEntityObjective || objective instanceof CureVillagerObjective
                || objective instanceof FindMissingRelativeObjective) {
            // The cast assumes each of these five types implements VillagerTargeted; listing a
            // type here that does not would throw ClassCastException.
            final var targeted = (VillagerTargeted) objective;
            // A target that is not the locked subject falls through to the foe checks instead of
            // returning.
            if (target instanceof final LivingEntity subject
                    && ObjectiveSupport.matchesLocked(targeted.targetSelector(), subject, player, active, progress, level)) {
                return Result.of(Verdict.SUBJECT, t("mcaquests.lens.subject", name, title),
                    ObjectiveGuides.profile(objective).instruction());
            }
        }

        // A foe — only if it would actually count.
        if (target instanceof final LivingEntity foe) {
            if (objective instanceof final KillEntityObjective kill && kill.matches(target)) {
                return Result.of(Verdict.EXPECTED, t("mcaquests.lens.defeat.counts", name, title));
            }
            if (objective instanceof final DefendLocationObjective defend) {
                // Only a credited preview or an OUTSIDE_AREA reason answers here; any other reason
                // falls through to the remaining checks.
                final WorkOutcome outcome = defend.preview(player, active, progress, foe);
                if (outcome.credited()) {
                    return Result.of(Verdict.EXPECTED, t("mcaquests.lens.defeat.counts", name, title));
                }
                if (outcome.reason() == WorkOutcome.Reason.OUTSIDE_AREA) {
                    return Result.of(Verdict.NO,
                        t("mcaquests.lens.defeat.outside", name, outcome.blocksOutside()),
                        t("mcaquests.guide.defend_location.counts"));
                }
            }
            // The foe must be hostile and match the threat. When no defended villager can be
            // found, nothing is answered and the checks continue.
            if (objective instanceof final DefendVillagerObjective villagerDefense
                    && ObjectiveSupport.isHostile(foe) && villagerDefense.threat().matches(foe)) {
                final Optional<LivingEntity> defended
                    = villagerDefense.highlightTarget(player, active, progress, level);
                if (defended.isPresent()) {
                    // Inside the objective's radius around the defended villager the kill is
                    // expected; outside it the radius is quoted.
                    return ObjectiveSupport.withinRadius(foe, defended.get(), villagerDefense.radius())
                        ? Result.of(Verdict.EXPECTED, t("mcaquests.lens.defeat.counts", name, title))
                        : Result.of(Verdict.NO, t("mcaquests.lens.defeat.far", name, villagerDefense.radius()));
                }
            }
            // A matching animal that is a TamableAnimal for which m_21824_() is true answers NO;
            // any other match, tamable or not, is expected.
            if (objective instanceof final TameAnimalObjective tame && tame.animal().matches(target)) {
                return target instanceof final TamableAnimal animal && animal.m_21824_()
                    ? Result.of(Verdict.NO, t("mcaquests.lens.tame.owned", name))
                    : Result.of(Verdict.EXPECTED, t("mcaquests.lens.tame.counts", name, title));
            }
        }
        return Result.UNRELATED;
    }

    // ---- block ------------------------------------------------------------------------------

    public static Result inspectBlock(final ServerPlayer player, final BlockPos clicked, final Direction face) {
        // Positions for which level.m_46749_ is false are not inspected.
        if (!(player.m_9236_() instanceof ServerLevel level) || !level.m_46749_(clicked)) {
            return Result.UNRELATED;
        }
        // Same squared bound as for entities, measured from the clicked position.
        if (clicked.m_203193_(player.m_20182_()) > reach() * reach()) {
            return Result.UNRELATED;
        }
        final PlayerQuestData data = QuestCapabilities.get(player).orElse(null);
        if (data == null) {
            return Result.UNRELATED;
        }
        final BlockState standing = level.m_8055_(clicked);
        // placing is the default state of the held item's block, or null when the held item is not
        // a BlockItem; a null placing rules out every placement branch.
        final ItemStack held = player.m_21205_();
        final BlockState placing = held.m_41720_() instanceof BlockItem blockItem
            ? blockItem.m_40614_().m_49966_() : null;
        // Chooses the placement position: the clicked position itself or its neighbour across the
        // clicked face, depending on standing.m_247087_().
        final BlockPos landing = standing.m_247087_() ? clicked : clicked.m_121945_(face);
        // Captured once so every BuildNearLocation preview checks the same dimension.
        final ResourceLocation dimension = level.m_46472_().m_135782_();

        Result best = Result.UNRELATED;
        final ActiveQuest focused = data.trackedQuest().orElse(null);
        // Same ordering, resolution and gating as inspectEntity, but blocks have no hand-in step.
        for (final ActiveQuest active : ordered(data.active(), focused)) {
            final QuestDefinition base = QuestDefinitions.resolve(active.questId()).orElse(null);
            if (base == null) {
                continue;
            }
            final QuestDefinition def = active.resolve(base);
            if (QuestManager.executionGate(player, def, active).isPresent()) {
                continue;
            }
            final Component title = def.title(active.textResolver(player));
            final List<QuestObjective> objectives = def.objectives();
            for (int i = 0; i < objectives.size(); i++) {
                final QuestObjective objective = objectives.get(i);
                final ObjectiveProgress progress = active.progress(i);
                if (objective.isSatisfied(player, progress)
                        || objective.unavailableReason(player, active, progress, level).isPresent()) {
                    continue;
                }
                // standing feeds the break and interact checks, while placing and landing feed the
                // placement checks.
                best = better(best, objectiveBlock(player, active, title, objective, progress,
                    standing, placing, landing, dimension, active == focused));
            }
        }
        // Project guides answer regardless of the player's quests.
        best = better(best, ProjectGuides.inspectBlock(player, level, placing, landing));
        return best;
    }

    /**
     * Only BuildNearLocation gives reasons when it does not count; the place, break and interact
     * branches answer EXPECTED on a match or fall through to UNRELATED.
     */
    private static Result objectiveBlock(final ServerPlayer player, final ActiveQuest active, final Component title,
            final QuestObjective objective, final ObjectiveProgress progress, final BlockState standing,
            final BlockState placing, final BlockPos landing, final ResourceLocation dimension,
            final boolean focused) {
        if (objective instanceof final BuildNearLocationObjective build) {
            // Empty hand, a non-block item or the wrong block is explained only for the tracked
            // quest, listing what is accepted.
            if (placing == null || !build.block().matches(placing)) {
                return focused
                    ? Result.of(Verdict.NO, t("mcaquests.lens.place.wrong_block", title),
                        t("mcaquests.lens.place.accepted", build.block().describe())) : Result.UNRELATED;
            }
            // The preview decides whether placing at landing would be credited, without placing
            // anything.
            final var outcome = build.preview(player, active, progress, placing, landing, dimension);
            final Component block = placing.m_60734_().m_49954_();
            if (outcome.credited()) {
                return Result.of(Verdict.EXPECTED, t("mcaquests.lens.place.expected", block, title),
                    t("mcaquests.lens.place.inside_new"));
            }
            // Each known reason maps to its own verdict; any other reason is reported as NOT_YET
            // and unavailable.
            return switch (outcome.reason()) {
                case OUTSIDE_AREA -> Result.of(Verdict.NO, t("mcaquests.lens.place.outside", outcome.blocksOutside()),
                    t("mcaquests.lens.place.move"));
                case ALREADY_COUNTED -> Result.of(Verdict.ALREADY, t("mcaquests.lens.place.already", title));
                case WRONG_DIMENSION -> Result.of(Verdict.NO, t("mcaquests.guide.blocker.last.dimension"));
                case DESTINATION_PENDING -> Result.of(Verdict.NOT_YET, t("mcaquests.work.pending", title));
                default -> Result.of(Verdict.NOT_YET, t("mcaquests.work.unavailable", title));
            };
        }
        // Requires a held block; with placing null this branch is skipped.
        if (objective instanceof final PlaceBlockObjective place && placing != null && place.matches(placing)) {
            return Result.of(Verdict.EXPECTED, t("mcaquests.lens.place.expected", placing.m_60734_().m_49954_(), title));
        }
        // Matched against the block already standing at the clicked position.
        if (objective instanceof final BreakBlockObjective breaking && breaking.matches(standing)) {
            return Result.of(Verdict.EXPECTED, t("mcaquests.lens.break.expected", standing.m_60734_().m_49954_(), title),
                t("mcaquests.guide.break_block.counts"));
        }
        if (objective instanceof final InteractBlockObjective interact && interact.matches(standing)) {
            return Result.of(Verdict.EXPECTED, t("mcaquests.lens.interact.expected", standing.m_60734_().m_49954_(), title));
        }
        return Result.UNRELATED;
    }

    // ---- shared -----------------------------------------------------------------------------

    /** The tracked quest first, then the rest in their stored order. */
    private static List<ActiveQuest> ordered(final List<ActiveQuest> active, final ActiveQuest focused) {
        // Without a tracked quest the stored list is returned as is, not copied.
        if (focused == null) {
            return active;
        }
        // Compares by identity, so every reference to focused in the list is left out after it is
        // placed first. If focused is not in the list at all, it is still added first.
        final List<ActiveQuest> ordered = new ArrayList<>(active.size());
        ordered.add(focused);
        for (final ActiveQuest quest : active) {
            if (quest != focused) {
                ordered.add(quest);
            }
        }
        return ordered;
    }

    /**
     * Replaces only on a strictly greater weight. Current COUNTS (5) against candidate EXPECTED
     * (5) keeps COUNTS, which is why whatever is asked first wins ties.
     */
    public static Result better(final Result current, final Result candidate) {
        return candidate.verdict().weight() > current.verdict().weight() ? candidate : current;
    }
}
