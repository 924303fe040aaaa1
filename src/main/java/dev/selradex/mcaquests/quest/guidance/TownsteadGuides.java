/*
 * Registers a guide provider with BuiltinGuides for each of fourteen Townstead objective types.
 * Each provider maps the objective's settings to a profile: a verb, a progress unit, a progress
 * kind, a how-to line and a list of counting rules. Most providers also pass a builder step that
 * sets a target role, an execution status, or both. The shared hold helper turns elapsed progress
 * ticks into a holding or not-holding line. Nothing is registered until registerAll runs.
 */
package dev.selradex.mcaquests.quest.guidance;

import dev.selradex.mcaquests.api.guide.ExecutionStatus;
import dev.selradex.mcaquests.api.guide.GuideContext;
import dev.selradex.mcaquests.api.guide.GuideProfile;
import dev.selradex.mcaquests.api.guide.GuideVerb;
import dev.selradex.mcaquests.api.guide.ObjectiveGuide;
import dev.selradex.mcaquests.api.guide.ProgressKind;
import dev.selradex.mcaquests.api.guide.ProgressUnit;
import dev.selradex.mcaquests.api.guide.TargetRole;
import dev.selradex.mcaquests.quest.objective.ObjectiveTypes;
import dev.selradex.mcaquests.quest.objective.QuestObjective;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** Built-in Townstead guide providers. */
final class TownsteadGuides {
    /**
     * Static-only holder; never instantiated.
     */
    private TownsteadGuides() {}

    /**
     * Each reg call pairs an objective type with a profile function and, optionally, a (context,
     * objective, builder) step run against the guide builder.
     */
    static void registerAll() {
        // resetOnFalse picks both the kind and the hold line: MAINTAINED with hold_reset, or
        // ACCUMULATED with hold_keep. Seconds are holdTicks / 20 at the game's 20 ticks per
        // second, floored by integer division and raised to at least 1: 50 ticks gives 2, and 10
        // ticks gives 0, shown as 1.
        BuiltinGuides.reg(ObjectiveTypes.TOWNSTEAD_STATE, o -> GuideProfile.at(
                GuideVerb.HELP, ProgressUnit.SECONDS,
                o.resetOnFalse() ? ProgressKind.MAINTAINED : ProgressKind.ACCUMULATED,
                BuiltinGuides.t("mcaquests.guide.townstead.how.condition", o.describe()),
                BuiltinGuides.t(o.resetOnFalse() ? "mcaquests.guide.townstead.counts.hold_reset"
                        : "mcaquests.guide.townstead.counts.hold_keep", Math.max(1, o.holdTicks() / 20)),
                BuiltinGuides.t("mcaquests.guide.townstead.counts.observed")), TownsteadGuides::hold);
        // The counts list is built step by step so the middle line can be skipped. It keeps the
        // change, optional final-bound and unknown-not-zero lines in that order.
        BuiltinGuides.reg(ObjectiveTypes.TOWNSTEAD_CHANGE, o -> {
            List<Component> counts = new ArrayList<>();
            counts.add(BuiltinGuides.t("mcaquests.guide.townstead.counts.change"));
            // The final-value line appears when either a minimum or a maximum final bound is set.
            // With neither, only two count lines remain.
            if (o.minimumFinal().isPresent() || o.maximumFinal().isPresent()) counts.add(
                    BuiltinGuides.t("mcaquests.guide.townstead.counts.change_final"));
            counts.add(BuiltinGuides.t("mcaquests.guide.townstead.counts.unknown_not_zero"));
            return new GuideProfile(GuideVerb.HELP, ProgressUnit.POINTS, ProgressKind.MAINTAINED,
                    BuiltinGuides.t("mcaquests.guide.townstead.how.condition", o.describe()), counts, true);
        });
        // The retraining line sits between the resident-XP and work lines only when the objective
        // requires the current profession.
        BuiltinGuides.reg(ObjectiveTypes.TOWNSTEAD_PROFESSION_PROGRESS, o -> {
            List<Component> counts = new ArrayList<>();
            counts.add(BuiltinGuides.t("mcaquests.guide.townstead.counts.resident_xp"));
            if (o.requireCurrentProfession()) counts.add(BuiltinGuides.t(
                    "mcaquests.guide.townstead.counts.retrain_pauses"));
            counts.add(BuiltinGuides.t("mcaquests.guide.townstead.counts.work_earns"));
            // A target tier makes progress read in TIERS; without one it reads in raw XP.
            return new GuideProfile(GuideVerb.HELP,
                    o.targetTier().isPresent() ? ProgressUnit.TIERS : ProgressUnit.XP, ProgressKind.ACCUMULATED,
                    BuiltinGuides.t("mcaquests.guide.townstead.how.profession", o.describe()), counts, true);
        });
        // The new-or-upgraded line is added only when requireNewOrUpgraded is set. The builder
        // step marks the guidance target as the success region.
        BuiltinGuides.reg(ObjectiveTypes.TOWNSTEAD_BUILDING_REGISTERED, o -> {
            List<Component> counts = new ArrayList<>();
            counts.add(BuiltinGuides.t("mcaquests.guide.townstead.counts.registered"));
            if (o.requireNewOrUpgraded()) counts.add(
                    BuiltinGuides.t("mcaquests.guide.townstead.counts.new_or_upgraded"));
            counts.add(BuiltinGuides.t("mcaquests.guide.townstead.counts.no_checklist"));
            return new GuideProfile(GuideVerb.BUILD, ProgressUnit.BUILDINGS, ProgressKind.MAINTAINED,
                    BuiltinGuides.t("mcaquests.guide.townstead.how.building", o.describe()), counts, true);
        }, (c, o, g) -> g.role(TargetRole.SUCCESS_REGION));
        // A points delta switches both the unit and the count line to points; otherwise both use
        // tiers.
        BuiltinGuides.reg(ObjectiveTypes.TOWNSTEAD_SPIRIT_PROGRESS, o -> GuideProfile.at(
                GuideVerb.HELP, o.pointsDelta().isPresent() ? ProgressUnit.POINTS : ProgressUnit.TIERS,
                ProgressKind.ACCUMULATED, BuiltinGuides.t("mcaquests.guide.townstead.how.spirit", o.describe()),
                BuiltinGuides.t(o.pointsDelta().isPresent() ? "mcaquests.guide.townstead.counts.spirit_points"
                        : "mcaquests.guide.townstead.counts.spirit_tier"),
                BuiltinGuides.t("mcaquests.guide.townstead.counts.spirit_source")),
                (c, o, g) -> g.role(TargetRole.SUCCESS_REGION));
        // Kind is fixed at MAINTAINED, so the hold line is always hold_reset. The fraction becomes
        // a rounded percent, so 0.75 gives 75. Seconds follow the same holdTicks / 20, at-least-1
        // rule.
        BuiltinGuides.reg(ObjectiveTypes.TOWNSTEAD_HEALTHY_RESIDENTS, o -> GuideProfile.at(
                GuideVerb.HELP, ProgressUnit.SECONDS, ProgressKind.MAINTAINED,
                BuiltinGuides.t("mcaquests.guide.townstead.how.condition", o.describe()),
                BuiltinGuides.t("mcaquests.guide.townstead.counts.healthy", o.minimumObserved(),
                        (int) Math.round(o.minimumFraction() * 100)),
                BuiltinGuides.t("mcaquests.guide.townstead.counts.healthy_observed"),
                BuiltinGuides.t("mcaquests.guide.townstead.counts.hold_reset", Math.max(1, o.holdTicks() / 20))),
                (c, o, g) -> {
                    // Sets the region role first; hold then adds execution status and a supply
                    // line on the same builder.
                    g.role(TargetRole.SUCCESS_REGION);
                    hold(c, o, g);
                });
        // Progress is counted per shift interval. Minimum coverage shows as a rounded percent, and
        // resetOnMiss picks the reset or keep line. The builder step always marks the guide as
        // WAITING.
        BuiltinGuides.reg(ObjectiveTypes.TOWNSTEAD_SCHEDULE_STREAK, o -> GuideProfile.at(
                GuideVerb.WAIT, ProgressUnit.SHIFTS, ProgressKind.INTERVAL,
                BuiltinGuides.t("mcaquests.guide.townstead.how.shifts", o.describe()),
                BuiltinGuides.t("mcaquests.guide.townstead.counts.shift",
                        (int) Math.round(o.minimumCoverage() * 100)),
                BuiltinGuides.t(o.resetOnMiss() ? "mcaquests.guide.townstead.counts.shift_reset"
                        : "mcaquests.guide.townstead.counts.shift_keep"),
                BuiltinGuides.t("mcaquests.guide.townstead.counts.shift_unknown")),
                (c, o, g) -> g.execution(ExecutionStatus.WAITING));
        // Work is done by others, so the guide is always WAITING with no target role.
        BuiltinGuides.reg(ObjectiveTypes.TOWNSTEAD_WORK_COMPLETED, o -> GuideProfile.at(
                GuideVerb.WAIT, ProgressUnit.WORK, ProgressKind.ACCUMULATED,
                BuiltinGuides.t("mcaquests.guide.townstead.how.work", o.describe()),
                BuiltinGuides.t("mcaquests.guide.townstead.counts.work"),
                BuiltinGuides.t("mcaquests.guide.townstead.counts.work_whose")),
                (c, o, g) -> g.execution(ExecutionStatus.WAITING));
        // A single ONCE step. requireUnpaused chooses whether the order line demands an unpaused
        // order or accepts any.
        BuiltinGuides.reg(ObjectiveTypes.TOWNSTEAD_ORDER_CONFIGURED, o -> GuideProfile.at(
                GuideVerb.DO, ProgressUnit.STEPS, ProgressKind.ONCE,
                BuiltinGuides.t("mcaquests.guide.townstead.how.order", o.describe()),
                BuiltinGuides.t("mcaquests.guide.townstead.counts.order"),
                BuiltinGuides.t(o.requireUnpaused() ? "mcaquests.guide.townstead.counts.order_unpaused"
                        : "mcaquests.guide.townstead.counts.order_any")),
                (c, o, g) -> g.role(TargetRole.SUCCESS_REGION));
        // Shaped like the state guide, with a minimum-count line and a stock_zero line added. It
        // shares the same reset/keep choice and the region role plus hold step.
        BuiltinGuides.reg(ObjectiveTypes.TOWNSTEAD_STOCK, o -> GuideProfile.at(
                GuideVerb.HELP, ProgressUnit.SECONDS,
                o.resetOnFalse() ? ProgressKind.MAINTAINED : ProgressKind.ACCUMULATED,
                BuiltinGuides.t("mcaquests.guide.townstead.how.stock", o.describe()),
                BuiltinGuides.t("mcaquests.guide.townstead.counts.stock", o.minimumCount()),
                BuiltinGuides.t("mcaquests.guide.townstead.counts.stock_zero"),
                BuiltinGuides.t(o.resetOnFalse() ? "mcaquests.guide.townstead.counts.hold_reset"
                        : "mcaquests.guide.townstead.counts.hold_keep", Math.max(1, o.holdTicks() / 20))),
                (c, o, g) -> {
                    g.role(TargetRole.SUCCESS_REGION);
                    hold(c, o, g);
                });
        // Same as the state guide except the band line replaces the condition-specific count line.
        BuiltinGuides.reg(ObjectiveTypes.TOWNSTEAD_NEED_BAND, o -> GuideProfile.at(
                GuideVerb.HELP, ProgressUnit.SECONDS,
                o.resetOnFalse() ? ProgressKind.MAINTAINED : ProgressKind.ACCUMULATED,
                BuiltinGuides.t("mcaquests.guide.townstead.how.condition", o.describe()),
                BuiltinGuides.t("mcaquests.guide.townstead.counts.band"),
                BuiltinGuides.t(o.resetOnFalse() ? "mcaquests.guide.townstead.counts.hold_reset"
                        : "mcaquests.guide.townstead.counts.hold_keep", Math.max(1, o.holdTicks() / 20)),
                BuiltinGuides.t("mcaquests.guide.townstead.counts.observed")), TownsteadGuides::hold);
        // Visits count only after acceptance. The guide waits, with no target role.
        BuiltinGuides.reg(ObjectiveTypes.TOWNSTEAD_HANGOUT_VISIT, o -> GuideProfile.at(
                GuideVerb.WAIT, ProgressUnit.VISITS, ProgressKind.ACCUMULATED,
                BuiltinGuides.t("mcaquests.guide.townstead.how.visits", o.describe()),
                BuiltinGuides.t("mcaquests.guide.townstead.counts.visit"),
                BuiltinGuides.t("mcaquests.guide.townstead.counts.after_accept")),
                (c, o, g) -> g.execution(ExecutionStatus.WAITING));
        // Same waiting pattern as visits, counted in conversations.
        BuiltinGuides.reg(ObjectiveTypes.TOWNSTEAD_VILLAGER_CONVERSATION, o -> GuideProfile.at(
                GuideVerb.WAIT, ProgressUnit.CONVERSATIONS, ProgressKind.ACCUMULATED,
                BuiltinGuides.t("mcaquests.guide.townstead.how.conversations", o.describe()),
                BuiltinGuides.t("mcaquests.guide.townstead.counts.conversation"),
                BuiltinGuides.t("mcaquests.guide.townstead.counts.after_accept")),
                (c, o, g) -> g.execution(ExecutionStatus.WAITING));
        // Uses the DO verb and passes false as the last constructor argument, where the other
        // explicit-constructor guides pass true. No builder step is given.
        BuiltinGuides.reg(ObjectiveTypes.TOWNSTEAD_PLAYER_CAREER, o -> {
            List<Component> counts = new ArrayList<>();
            counts.add(BuiltinGuides.t("mcaquests.guide.townstead.counts.player_career"));
            if (o.requireAcquired()) counts.add(
                    BuiltinGuides.t("mcaquests.guide.townstead.counts.career_acquired"));
            // TIERS only when a target tier is set and neither an XP delta nor a target XP is. For
            // example, a tier plus an XP delta reads in XP.
            return new GuideProfile(GuideVerb.DO, o.targetTier().isPresent() && o.xpDelta().isEmpty() && o.targetXp().isEmpty()
                    ? ProgressUnit.TIERS : ProgressUnit.XP, ProgressKind.ACCUMULATED,
                    BuiltinGuides.t("mcaquests.guide.townstead.how.player_career", o.describe()), counts, false);
        });
    }

    /**
     * Shared builder step for hold-style objectives. It reads progress from the context, not from
     * the objective.
     */
    private static void hold(GuideContext c, QuestObjective o, ObjectiveGuide.Builder g) {
        long e = c.progress().elapsedTicks();
        // Any elapsed ticks means a hold is under way: status becomes WAITING and the line shows
        // the builder's current and required values. At zero, only the not-holding line is
        // supplied and execution status is left unchanged.
        if (e > 0) g.execution(ExecutionStatus.WAITING).supply(BuiltinGuides.t(
                "mcaquests.guide.townstead.holding", g.current(), g.required()));
        else g.supply(BuiltinGuides.t("mcaquests.guide.townstead.not_holding"));
    }
}
