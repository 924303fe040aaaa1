/*
 * Registers a guide provider for each built-in quest objective type, pairing a static profile
 * (verb, progress unit and kind, how-to line and counting rules) with an optional live step that
 * reads the player, level and progress. bootstrap runs registerAll and two further registries
 * once, under a lock. reg wraps the two lambdas into an ObjectiveGuideProvider handed to
 * ObjectiveGuides. The live steps work on a builder that may already hold a resolved target and
 * location state, and they refine it with a target role, execution status, blockers, people lines
 * and the next instruction. Shared helpers such as suggestedSource, arrived, route and placeHandIn
 * keep those refinements the same across objective types.
 */
package dev.selradex.mcaquests.quest.guidance;

import dev.selradex.mcaquests.api.guide.ExecutionStatus;
import dev.selradex.mcaquests.api.guide.GuideContext;
import dev.selradex.mcaquests.api.guide.GuideProfile;
import dev.selradex.mcaquests.api.guide.GuideVerb;
import dev.selradex.mcaquests.api.guide.LocationState;
import dev.selradex.mcaquests.api.guide.ObjectiveGuide;
import dev.selradex.mcaquests.api.guide.ObjectiveGuideProvider;
import dev.selradex.mcaquests.api.guide.ObservationQuality;
import dev.selradex.mcaquests.api.guide.ProgressKind;
import dev.selradex.mcaquests.api.guide.ProgressUnit;
import dev.selradex.mcaquests.api.guide.TargetRole;
import dev.selradex.mcaquests.compat.McaCompat;
import dev.selradex.mcaquests.event.QuestWorkFeedback;
import dev.selradex.mcaquests.quest.DisplayNames;
import dev.selradex.mcaquests.quest.delivery.DeliveryLedger;
import dev.selradex.mcaquests.quest.objective.AreaObjective;
import dev.selradex.mcaquests.quest.objective.DeliverToVillagerObjective;
import dev.selradex.mcaquests.quest.objective.EscortEntityObjective;
import dev.selradex.mcaquests.quest.objective.HealEntityObjective;
import dev.selradex.mcaquests.quest.objective.InteractBlockObjective;
import dev.selradex.mcaquests.quest.objective.InventoryTransfer;
import dev.selradex.mcaquests.quest.objective.ItemDeliveryObjective;
import dev.selradex.mcaquests.quest.objective.ObjectiveProgress;
import dev.selradex.mcaquests.quest.objective.ObjectiveSupport;
import dev.selradex.mcaquests.quest.objective.ObjectiveTypes;
import dev.selradex.mcaquests.quest.objective.ProtectEntityObjective;
import dev.selradex.mcaquests.quest.objective.QuestObjective;
import dev.selradex.mcaquests.quest.objective.QuestObjectiveType;
import dev.selradex.mcaquests.quest.objective.TalkToProfessionObjective;
import dev.selradex.mcaquests.quest.objective.TradeWithVillagerObjective;
import dev.selradex.mcaquests.quest.target.LocationAnchor;
import dev.selradex.mcaquests.quest.target.SourceHint;
import dev.selradex.mcaquests.state.KnownPlaces;
import dev.selradex.mcaquests.state.QuestCapabilities;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Guide providers for the built in objective types — the concrete content behind the
 * {@link ObjectiveGuide} contract.
 *
 * <p>{@link TurnInCandidates} decides which villager the player is led to for a hand-in, and
 * {@link dev.selradex.mcaquests.quest.delivery.DeliveryLedger} tells how many units of a villager
 * delivery were already handed over.
 */
public final class BuiltinGuides {
    /**
     * Set only after all three registries finish. It is volatile so the unlocked first check in
     * bootstrap sees a write made by another thread.
     */
    private static volatile boolean registered;

    private BuiltinGuides() {
    }

    /** Register every built in guide. Safe to call more than once. */
    public static void bootstrap() {
        // Fast path that takes no lock once registration is done. A false reading falls through to
        // the locked check below.
        if (registered) {
            return;
        }
        synchronized (BuiltinGuides.class) {
            // Checked again inside the lock because another thread may have finished registering
            // while this one waited. Without this check both threads would register every
            // provider.
            if (registered) {
                return;
            }
            // Built-in providers go first, then the two other registries. If any call throws,
            // registered stays false, so a later bootstrap runs all three again.
            registerAll();
            TownsteadGuides.registerAll();
            WayfinderGuides.registerAll();
            // Set last, so a concurrent caller never skips the work while it is still in progress.
            registered = true;
        }
    }

    /** The part of a provider that reads the world when a guide is built. */
    @FunctionalInterface
    interface Live<T extends QuestObjective> {
        /** Fill in the objective's spatial and status detail from the world. */
        void enrich(GuideContext context, T objective, ObjectiveGuide.Builder guide);
    }

    /** Register a provider with no live detail. */
    static <T extends QuestObjective> void reg(QuestObjectiveType<T> type, Function<T, GuideProfile> profile) {
        // Uses a do-nothing live step, so the provider's guide shows only what the profile and the
        // default target resolution give.
        reg(type, profile, (context, objective, guide) -> { });
    }

    /** Register a provider that reads the world to fill in where the player stands. */
    static <T extends QuestObjective> void reg(QuestObjectiveType<T> type, Function<T, GuideProfile> profile,
            Live<T> live) {
        // Adapts the profile function and the live step into one anonymous provider for this type.
        // The provider captures both lambdas and delegates to them, so it keeps no state of its
        // own.
        ObjectiveGuides.register(type, new ObjectiveGuideProvider<>() {
            @Override
            public GuideProfile profile(T objective) {
                return profile.apply(objective);
            }

            @Override
            public void enrich(GuideContext context, T objective, ObjectiveGuide.Builder guide) {
                live.enrich(context, objective, guide);
            }
        });
    }

    /**
     * Shorthand that every guide line in this class uses to build a Component from a message key
     * and its arguments.
     */
    static Component t(String key, Object... args) {
        return Component.m_237110_(key, args);
    }

    private static void registerAll() {
        // ---- Items ------------------------------------------------------------------------------------------------
        reg(ObjectiveTypes.ITEM_DELIVERY, o -> {
            // A proof-only delivery changes the verb to SHOW and the progress kind to POSSESSION,
            // because the items are only checked and never counted as handed over.
            boolean proof = proofOnly(o);
            return GuideProfile.anywhere(
                    proof ? GuideVerb.SHOW : GuideVerb.DELIVER, ProgressUnit.ITEMS,
                    proof ? ProgressKind.POSSESSION : ProgressKind.ACCUMULATED,
                    t(proof ? "mcaquests.guide.item_delivery.how.show" : "mcaquests.guide.item_delivery.how",
                            o.count(), o.item().m_41466_()),
                    t(proof ? "mcaquests.guide.counts.shown" : "mcaquests.guide.counts.handed_over"),
                    t("mcaquests.guide.counts.exact_item", o.item().m_41466_()),
                    t("mcaquests.rule.hand_in"));
        }, BuiltinGuides::itemDelivery);

        // Proof-only is decided by DeliveryLedger here, not by proofOnly. A proof delivery counts
        // ONCE, while a real hand-in counts ACCUMULATED units.
        reg(ObjectiveTypes.DELIVER_TO_VILLAGER, o -> {
            boolean proof = DeliveryLedger.isProofOnly(o);
            return GuideProfile.at(
                    proof ? GuideVerb.SHOW : GuideVerb.DELIVER, ProgressUnit.ITEMS,
                    proof ? ProgressKind.ONCE : ProgressKind.ACCUMULATED,
                    t(proof ? "mcaquests.guide.deliver_to_villager.how.show"
                                    : "mcaquests.guide.deliver_to_villager.how",
                            o.itemCount(), o.item().describe(), o.recipient().describe()),
                    t(proof ? "mcaquests.guide.counts.shown" : "mcaquests.guide.counts.handed_over"),
                    t("mcaquests.guide.deliver_to_villager.counts.recipient"),
                    t("mcaquests.rule.hand_in"));
        }, BuiltinGuides::deliverToVillager);

        reg(ObjectiveTypes.OBTAIN_ITEM, o -> GuideProfile.anywhere(
                        GuideVerb.GATHER, ProgressUnit.ITEMS, ProgressKind.POSSESSION,
                        t("mcaquests.guide.obtain_item.how", o.count(), o.target().describe()),
                        t("mcaquests.guide.obtain_item.counts"),
                        t("mcaquests.rule.possession")),
                (context, o, guide) -> {
                    // The supply line reads current and required back from the builder, so it
                    // reflects whatever progress numbers the builder already holds when this step
                    // runs.
                    suggestedSource(guide, o.source());
                    guide.supply(t("mcaquests.guide.supply.carrying", guide.current(), guide.required()));
                });

        reg(ObjectiveTypes.CRAFT_ITEM, o -> GuideProfile.anywhere(
                        GuideVerb.CRAFT, ProgressUnit.ITEMS, ProgressKind.ACCUMULATED,
                        t("mcaquests.guide.craft_item.how", o.count(), o.target().describe()),
                        t("mcaquests.guide.craft_item.counts"),
                        t("mcaquests.guide.craft_item.counts.station")),
                (context, o, guide) -> {
                    suggestedSource(guide, o.source());
                    // Recipe lookup runs only in the detailed view. The argument 2 is passed
                    // through to RecipeHelp.lines unchanged.
                    if (context.detail()) {
                        RecipeHelp.lines(context.level(), o.target(), 2).forEach(guide::supply);
                    }
                });

        reg(ObjectiveTypes.FISH_ITEM, o -> GuideProfile.anywhere(
                        GuideVerb.FISH, ProgressUnit.ITEMS, ProgressKind.ACCUMULATED,
                        t("mcaquests.guide.fish_item.how", o.count(), o.target().describe()),
                        t("mcaquests.guide.fish_item.counts"),
                        t("mcaquests.guide.counts.chance")),
                (context, o, guide) -> suggestedSource(guide, o.source()));

        // requireSuccess picks the ".finish" wording for both the how-to and the counting line
        // together, so the two never disagree.
        reg(ObjectiveTypes.USE_ITEM, o -> GuideProfile.anywhere(
                        GuideVerb.USE, ProgressUnit.STEPS, ProgressKind.ACCUMULATED,
                        t(o.requireSuccess() ? "mcaquests.guide.use_item.how.finish" : "mcaquests.guide.use_item.how",
                                DisplayNames.name(o.item()), o.count()),
                        t(o.requireSuccess() ? "mcaquests.guide.use_item.counts.finish"
                                : "mcaquests.guide.use_item.counts")),
                (context, o, guide) -> suggestedSource(guide, o.source()));

        // ---- Blocks -----------------------------------------------------------------------------------------------
        reg(ObjectiveTypes.INTERACT_BLOCK, o -> GuideProfile.at(
                        GuideVerb.INTERACT, ProgressUnit.BLOCKS, ProgressKind.ACCUMULATED,
                        t("mcaquests.guide.interact_block.how", blockName(o), o.count()),
                        t("mcaquests.guide.interact_block.counts")),
                (context, o, guide) -> suggestedSource(guide, o.source()));

        reg(ObjectiveTypes.BREAK_BLOCK, o -> GuideProfile.anywhere(
                        GuideVerb.BREAK, ProgressUnit.BLOCKS, ProgressKind.ACCUMULATED,
                        t("mcaquests.guide.break_block.how", o.count(), o.target().describe()),
                        t("mcaquests.guide.break_block.counts"),
                        t("mcaquests.guide.break_block.counts.block")),
                (context, o, guide) -> suggestedSource(guide, o.source()));

        reg(ObjectiveTypes.PLACE_BLOCK, o -> GuideProfile.anywhere(
                        GuideVerb.PLACE, ProgressUnit.PLACEMENTS, ProgressKind.ACCUMULATED,
                        t("mcaquests.guide.place_block.how", o.count(), o.target().describe()),
                        t("mcaquests.guide.place_block.counts")),
                (context, o, guide) -> suggestedSource(guide, o.source()));

        // ---- People -----------------------------------------------------------------------------------------------
        reg(ObjectiveTypes.TRADE_WITH_VILLAGER, o -> GuideProfile.at(
                GuideVerb.TRADE, ProgressUnit.TRADES, ProgressKind.ACCUMULATED,
                t("mcaquests.guide.trade_with_villager.how", o.count(), tradePartner(o)),
                t("mcaquests.guide.trade_with_villager.counts")));

        // The counting lines start with the general rule. A rarity line is added only when the
        // objective sets a minimum rarity, and its name is itself a translated key.
        reg(ObjectiveTypes.BOUNTIFUL_BOUNTIES, o -> {
            List<Component> counts = new ArrayList<>();
            counts.add(t("mcaquests.guide.bountiful_bounties.counts"));
            o.minRarity().ifPresent(rarity -> counts.add(
                    t("mcaquests.guide.bountiful_bounties.counts.rarity", t(rarity.translationKey()))));
            // Built with the full constructor instead of a factory so the counting list can grow.
            // The final flag is fixed at true here.
            return new GuideProfile(GuideVerb.DO, ProgressUnit.BOUNTIES, ProgressKind.ACCUMULATED,
                    t("mcaquests.guide.bountiful_bounties.how", o.count()), counts, true);
        }, (context, o, guide) -> suggestedSource(guide, o.source()));

        reg(ObjectiveTypes.FTBQ_COMPLETE_QUEST, o -> GuideProfile.anywhere(
                GuideVerb.DO, ProgressUnit.STEPS, ProgressKind.ONCE,
                t("mcaquests.guide.ftbq_complete_quest.how", o.describe()),
                t("mcaquests.guide.ftbq_complete_quest.counts")));

        // Two counting rules always appear. A third, about talking at a place, is added only when
        // atLocationOf is set.
        reg(ObjectiveTypes.TALK_TO_PROFESSION, o -> {
            List<Component> counts = new ArrayList<>();
            counts.add(t("mcaquests.guide.talk_to_profession.counts.distinct"));
            counts.add(t("mcaquests.guide.talk_to_profession.counts.conversation"));
            if (o.atLocationOf().isPresent()) {
                counts.add(t("mcaquests.guide.talk_to_profession.counts.there"));
            }
            return new GuideProfile(GuideVerb.TALK, ProgressUnit.PEOPLE, ProgressKind.ACCUMULATED,
                    t("mcaquests.guide.talk_to_profession.how", o.count(), DisplayNames.name(o.profession())),
                    counts, true);
        }, BuiltinGuides::talk);

        reg(ObjectiveTypes.ESCORT_ENTITY, o -> GuideProfile.at(
                        GuideVerb.ESCORT, ProgressUnit.STEPS, ProgressKind.ONCE,
                        t(o.lead() ? "mcaquests.guide.escort_entity.how.lead" : "mcaquests.guide.escort_entity.how",
                                o.villager().describe(), o.destination().describe()),
                        t("mcaquests.guide.escort_entity.counts.arrival", o.radius()),
                        t(o.lead() ? "mcaquests.guide.escort_entity.counts.lead"
                                : "mcaquests.guide.escort_entity.counts.follow", o.waitDistance()),
                        t("mcaquests.guide.counts.journey")),
                BuiltinGuides::escort);

        // The duration is shown in whole seconds at 20 ticks per second, and integer division
        // drops the remainder. For example, 1250 ticks shows as 62.
        reg(ObjectiveTypes.PROTECT_ENTITY, o -> GuideProfile.at(
                GuideVerb.PROTECT, ProgressUnit.SECONDS, ProgressKind.MAINTAINED,
                t("mcaquests.guide.protect_entity.how", o.villager().describe(), o.durationTicks() / 20),
                t(o.requireNearPlayer() ? "mcaquests.guide.protect_entity.counts.near"
                        : "mcaquests.guide.protect_entity.counts", o.nearRadius()),
                t(o.failOnDeath() ? "mcaquests.guide.protect_entity.counts.fail"
                        : "mcaquests.guide.protect_entity.counts.reset")), BuiltinGuides::protect);

        reg(ObjectiveTypes.DEFEND_VILLAGER, o -> GuideProfile.at(
                GuideVerb.DEFEND, ProgressUnit.DEFEATS, ProgressKind.ACCUMULATED,
                t("mcaquests.guide.defend_villager.how",
                        o.count(), o.threat().describe(), o.radius(), o.villager().describe()),
                t("mcaquests.guide.defend_villager.counts", o.radius()),
                t("mcaquests.guide.defend_villager.counts.grace"),
                t("mcaquests.guide.counts.kill_credit")));

        // The health threshold is shown as a whole percent, so a fraction of 0.35 displays as 35.
        reg(ObjectiveTypes.HEAL_ENTITY, o -> GuideProfile.at(
                        GuideVerb.TEND, ProgressUnit.STEPS, ProgressKind.ACCUMULATED,
                        t("mcaquests.guide.heal_entity.how", o.villager().describe(), o.item().describe()),
                        t("mcaquests.guide.heal_entity.counts",
                                (int) Math.round(o.belowHealthFraction() * 100.0D)),
                        t(o.consume() ? "mcaquests.guide.heal_entity.counts.consumed"
                                : "mcaquests.guide.heal_entity.counts.kept"),
                        t("mcaquests.guide.heal_entity.counts.tending")),
                BuiltinGuides::heal);

        reg(ObjectiveTypes.CURE_VILLAGER, o -> GuideProfile.at(
                        GuideVerb.CURE, ProgressUnit.STEPS, ProgressKind.ONCE,
                        t("mcaquests.guide.cure_villager.how", o.villager().describe(), o.cureItem().describe()),
                        t("mcaquests.guide.cure_villager.counts"),
                        t("mcaquests.guide.cure_villager.counts.wait")),
                (context, o, guide) -> {
                    // Reads a flag stored in the progress's extra data. Once it is set, the guide
                    // switches from CURE to WAIT with a WAITING status, since the player has
                    // nothing left to do but wait.
                    if (context.progress().extra().m_128471_("seen_infected")) {
                        guide.verb(GuideVerb.WAIT).execution(ExecutionStatus.WAITING)
                                .instruction(t("mcaquests.guide.cure_villager.waiting"));
                    }
                });

        reg(ObjectiveTypes.FIND_MISSING_RELATIVE, o -> GuideProfile.at(
                        GuideVerb.FIND, ProgressUnit.STEPS, ProgressKind.ONCE,
                        t("mcaquests.guide.find_missing_relative.how", o.relative().describe(), o.minDistance()),
                        t("mcaquests.guide.find_missing_relative.counts", o.discoverRadius()),
                        t("mcaquests.guide.find_missing_relative.counts.identity")),
                (context, o, guide) -> {
                    // Nothing is refined when no target was resolved, so the defaults from the
                    // profile stay.
                    if (guide.target().isEmpty()) {
                        return;
                    }
                    // A LIVE target means the relative has been seen, so it becomes the action
                    // target. Any other state turns the target into a region to search.
                    if (guide.location() == LocationState.LIVE) {
                        guide.role(TargetRole.ACTION_TARGET)
                                .instruction(t("mcaquests.guide.find_missing_relative.found", o.discoverRadius()));
                    } else {
                        guide.verb(GuideVerb.SEARCH).role(TargetRole.SEARCH_REGION);
                    }
                });

        // ---- Animals ----------------------------------------------------------------------------------------------
        reg(ObjectiveTypes.BREED_ANIMALS, o -> {
            List<Component> counts = new ArrayList<>();
            counts.add(t("mcaquests.guide.breed_animals.counts"));
            // The near line and the profile's final flag both depend on whether a near anchor is
            // set. An animal objective with no anchor therefore stays place-free.
            o.near().ifPresent(anchor -> counts.add(
                    t("mcaquests.guide.counts.near", o.radius(), anchor.describe())));
            return new GuideProfile(GuideVerb.BREED, ProgressUnit.ANIMALS, ProgressKind.ACCUMULATED,
                    t("mcaquests.guide.breed_animals.how", o.count(), o.animal().describe()),
                    counts, o.near().isPresent());
        }, (context, o, guide) -> regionWhen(guide, o.near()));

        reg(ObjectiveTypes.TAME_ANIMAL, o -> {
            List<Component> counts = new ArrayList<>();
            counts.add(t("mcaquests.guide.tame_animal.counts"));
            o.near().ifPresent(anchor -> counts.add(
                    t("mcaquests.guide.counts.near", o.radius(), anchor.describe())));
            return new GuideProfile(GuideVerb.TAME, ProgressUnit.ANIMALS, ProgressKind.ACCUMULATED,
                    t("mcaquests.guide.tame_animal.how", o.count(), o.animal().describe()),
                    counts, o.near().isPresent());
        }, (context, o, guide) -> regionWhen(guide, o.near()));

        // ---- Presence -----------------------------------------------------------------------------------------------
        reg(ObjectiveTypes.VISIT_BIOME, o -> GuideProfile.at(
                        GuideVerb.ENTER, ProgressUnit.VISITS, ProgressKind.ONCE,
                        t("mcaquests.guide.visit_biome.how", o.target().describe()),
                        t("mcaquests.guide.visit_biome.counts"),
                        t("mcaquests.guide.visit_biome.counts.height")),
                (context, o, guide) -> {
                    // Only a resolved target gets the APPROACH role. The arrived instruction
                    // replaces the how-to once the player is within reach of it.
                    if (guide.target().isPresent()) {
                        guide.role(TargetRole.APPROACH);
                        if (arrived(context, guide)) {
                            guide.instruction(t("mcaquests.guide.visit_biome.arrived", o.target().describe()));
                        }
                    }
                });

        // Builds a dimension key from the objective's dimension id and hands it to route, which
        // picks the portal or stronghold leg.
        reg(ObjectiveTypes.VISIT_DIMENSION, o -> GuideProfile.at(
                        GuideVerb.TRAVEL, ProgressUnit.VISITS, ProgressKind.ONCE,
                        t("mcaquests.guide.visit_dimension.how", DisplayNames.name(o.dimension())),
                        t("mcaquests.guide.visit_dimension.counts")),
                (context, o, guide) -> route(context, guide,
                        ResourceKey.m_135785_(Registries.f_256858_, o.dimension())));

        reg(ObjectiveTypes.ENTER_STRUCTURE, o -> GuideProfile.at(
                        GuideVerb.ENTER, ProgressUnit.VISITS, ProgressKind.ONCE,
                        t("mcaquests.guide.enter_structure.how", o.structure().describe()),
                        t("mcaquests.guide.enter_structure.counts"),
                        t("mcaquests.guide.enter_structure.counts.marker")),
                (context, o, guide) -> {
                    if (guide.target().isPresent()) {
                        guide.role(TargetRole.APPROACH);
                        // On arrival the verb becomes SEARCH, because standing near the marker
                        // does not yet mean the structure counts as entered.
                        if (arrived(context, guide)) {
                            guide.verb(GuideVerb.SEARCH)
                                    .instruction(t("mcaquests.guide.enter_structure.arrived", o.structure().describe()));
                        }
                    }
                });

        reg(ObjectiveTypes.REACH_LOCATION, o -> GuideProfile.at(
                        GuideVerb.REACH, ProgressUnit.VISITS, ProgressKind.ONCE,
                        t("mcaquests.guide.reach_location.how", o.location().describe()),
                        t("mcaquests.guide.reach_location.counts", o.radius()),
                        t("mcaquests.guide.counts.journey")),
                (context, o, guide) -> {
                    // The target is always the success region. A pending journey adds a BLOCKED
                    // status on top of that, without clearing the target.
                    guide.role(TargetRole.SUCCESS_REGION);
                    // A journey that is still pending blocks the objective.
                    if (ObjectiveSupport.journeyPending(context.progress())) {
                        guide.execution(ExecutionStatus.BLOCKED).blocker(t("mcaquests.guide.blocker.journey"));
                    }
                });

        // ---- Area ------------------------------------------------------------------------------------------
        reg(ObjectiveTypes.BUILD_NEAR_LOCATION, o -> GuideProfile.at(
                        GuideVerb.BUILD, ProgressUnit.PLACEMENTS, ProgressKind.ACCUMULATED,
                        t("mcaquests.guide.build_near_location.how",
                                o.count(), o.block().describe(), o.location().describe()),
                        t("mcaquests.guide.build_near_location.counts"),
                        t("mcaquests.guide.build_near_location.counts.block", o.block().describe())),
                BuiltinGuides::workArea);

        reg(ObjectiveTypes.DEFEND_LOCATION, o -> GuideProfile.at(
                        GuideVerb.DEFEND, ProgressUnit.DEFEATS, ProgressKind.ACCUMULATED,
                        t("mcaquests.guide.defend_location.how",
                                o.count(), o.threat().describe(), o.location().describe()),
                        t("mcaquests.guide.defend_location.counts"),
                        t("mcaquests.guide.counts.kill_credit")),
                BuiltinGuides::workArea);

        reg(ObjectiveTypes.SLEEP_OR_REST, o -> GuideProfile.at(
                GuideVerb.REST, ProgressUnit.STEPS, ProgressKind.ONCE,
                t(o.requireMorning() ? "mcaquests.guide.sleep_or_rest.how.morning"
                        : "mcaquests.guide.sleep_or_rest.how"),
                t(o.requireMorning() ? "mcaquests.guide.sleep_or_rest.counts.morning"
                        : "mcaquests.guide.sleep_or_rest.counts"),
                t("mcaquests.guide.sleep_or_rest.counts.bed")));

        // ---- Combat -----------------------------------------------------------------------------------------------
        reg(ObjectiveTypes.KILL_ENTITY, o -> GuideProfile.anywhere(
                        GuideVerb.DEFEAT, ProgressUnit.DEFEATS, ProgressKind.ACCUMULATED,
                        t("mcaquests.guide.kill_entity.how", o.count(), o.target().describe()),
                        t("mcaquests.guide.kill_entity.counts"),
                        t("mcaquests.guide.counts.kill_credit")),
                (context, o, guide) -> suggestedSource(guide, o.source()));
    }

    /** Whether a delivery objective only asks to show the items rather than hand them over. */
    static boolean proofOnly(ItemDeliveryObjective objective) {
        // True only when the objective neither consumes the items nor sends them to a transfer
        // destination. In that case carrying them is enough.
        return !objective.consume() && !objective.destination().isTransfer();
    }

    private static Component blockName(InteractBlockObjective objective) {
        // Fallback order: the named block, then the tag's display name, then a literal "?" when
        // neither is set.
        return objective.block().map(DisplayNames::name)
                .orElseGet(() -> objective.tag()
                        .map(tag -> DisplayNames.tagName(tag.f_203868_()))
                        .orElse(Component.m_237113_("?")));
    }

    private static Component tradePartner(TradeWithVillagerObjective objective) {
        // A specific villager is preferred over a profession. When neither is set, the partner is
        // shown as anyone.
        if (objective.villager().isPresent()) {
            return objective.villager().get().describe();
        }
        return objective.profession().map(DisplayNames::name)
                .orElseGet(() -> t("mcaquests.guide.trade_with_villager.anyone"));
    }

    /**
     * When a source hint exists and a target was resolved, mark a portal target as a travel leg and
     * any other located target as a suggested source.
     */
    static void suggestedSource(ObjectiveGuide.Builder guide, Optional<SourceHint> source) {
        // Both a source hint and a resolved target are needed. Otherwise the role chosen by
        // earlier resolution is left unchanged.
        if (source.isEmpty() || guide.target().isEmpty()) {
            return;
        }
        GuidanceTarget target = guide.target().get();
        // A portal target is a step on the way rather than the source itself, so it is marked as a
        // travel leg. Instruction-only targets get no role at all.
        if (target.kind() == GuidanceKind.PORTAL) {
            guide.role(TargetRole.TRAVEL_LEG);
        } else if (target.kind() != GuidanceKind.INSTRUCTION) {
            guide.role(TargetRole.SUGGESTED_SOURCE);
        }
    }

    /** Mark the resolved target as the success region when the objective is bound to a place. */
    private static void regionWhen(ObjectiveGuide.Builder guide, Optional<LocationAnchor> near) {
        // Without a near anchor the objective can be done anywhere, so the target is left with its
        // existing role.
        if (near.isPresent() && guide.target().isPresent()) {
            guide.role(TargetRole.SUCCESS_REGION);
        }
    }

    /**
     * Whether the player stands, horizontally, within the target's arrive radius plus two blocks in
     * the target's dimension.
     */
    static boolean arrived(GuideContext context, ObjectiveGuide.Builder guide) {
        if (guide.target().isEmpty()) {
            return false;
        }
        GuidanceTarget target = guide.target().get();
        // An instruction-only target, or a target in another dimension, can never count as
        // arrived, whatever the coordinates say.
        if (target.kind() == GuidanceKind.INSTRUCTION
                || !target.dimension().equals(context.level().m_46472_())) {
            return false;
        }
        // The offsets are measured to the centre of the target block (+0.5), and height is
        // ignored.
        double dx = target.pos().m_123341_() + 0.5D - context.player().m_20185_();
        double dz = target.pos().m_123343_() + 0.5D - context.player().m_20189_();
        double reach = target.arriveRadius() + 2.0D;
        // Squared distances avoid a square root. For example, with arriveRadius 6 the reach is 8;
        // offsets of 5 and 6 give 61, which is at most 64, so the player has arrived.
        return dx * dx + dz * dz <= reach * reach;
    }

    /** The places this player has discovered, if the player has quest data. */
    static Optional<KnownPlaces> known(ServerPlayer player) {
        // Empty when the player has no quest data. Callers then pass null to route and hand-in
        // lookups.
        return QuestCapabilities.get(player).map(data -> data.knownPlaces());
    }

    /**
     * Route toward another dimension using {@link Portals#route}. A remembered portal is reported as
     * last known and aged, since it may have been broken since it was seen.
     */
    static void route(GuideContext context, ObjectiveGuide.Builder guide, ResourceKey<Level> destination) {
        // Searches from the player's current block position. Known places are passed as null when
        // the player has no quest data.
        Portals.Route route = Portals.route(context.level(), context.player().m_20183_(), destination,
                known(context.player()).orElse(null));
        Component name = DisplayNames.name(destination.m_135782_());
        // With no route, any target is cleared and the route's explanation becomes the blocker.
        // The route status maps to a location state, and any status not listed falls back to
        // UNKNOWN.
        if (!route.found()) {
            guide.noTarget().blocker(route.explanation());
            switch (route.status()) {
                case SEARCHING -> guide.location(LocationState.SEARCHING);
                case DEFERRED -> guide.location(LocationState.DEFERRED);
                case UNSUPPORTED -> guide.location(LocationState.UNSUPPORTED);
                default -> guide.location(LocationState.UNKNOWN);
            }
            return;
        }
        // The target is set only if the route can produce one for this level. The role and
        // instruction below are applied either way.
        route.target(context.level(), 8).ifPresent(guide::target);
        guide.role(TargetRole.TRAVEL_LEG);
        switch (route.leg()) {
            // A stronghold leg is only an approximate area, so the verb becomes SEARCH rather than
            // a walk to a fixed point.
            case STRONGHOLD -> guide.verb(GuideVerb.SEARCH).location(LocationState.APPROXIMATE)
                    .instruction(t("mcaquests.guide.route.stronghold"));
            case REMEMBERED_PORTAL -> guide.location(LocationState.LAST_KNOWN)
                    .observation(ObservationQuality.AGED)
                    .instruction(t("mcaquests.guide.route.remembered", DisplayNames.name(route.via().m_135782_())));
            default -> guide.location(LocationState.FIXED)
                    .instruction(t("mcaquests.guide.route.portal", DisplayNames.name(route.via().m_135782_())));
        }
        // An indirect route leads through another dimension first, so an after line names the
        // final destination to continue to.
        if (route.indirect()) {
            guide.after(t("mcaquests.guide.after.continue", name));
        }
    }

    // ---- Item delivery and proof -----------------------------------------------------------------------

    private static void itemDelivery(GuideContext context, ItemDeliveryObjective o, ObjectiveGuide.Builder guide) {
        ServerPlayer player = context.player();
        ObjectiveProgress progress = context.progress();
        boolean proof = proofOnly(o);
        // Progress figures come from the objective itself. owed is the full count for a proof,
        // because shown items are never handed over and so never used up.
        int delivered = o.deliveredUnits(progress);
        int owed = proof ? o.count() : o.outstandingUnits(progress);
        // A proof passes null instead of the default source slots, so the count is taken
        // differently for showing than for handing over.
        int carried = InventoryTransfer.countIn(player.m_150109_(),
                proof ? null : InventoryTransfer.defaultSourceSlots(player.m_150109_()),
                stack -> stack.m_150930_(o.item()));
        // Clamped at zero, so carrying more than owed does not go negative. For example, owed 6
        // and carried 4 give missing 2, and the guide switches to gathering.
        int missing = Math.max(0, owed - carried);
        Component item = o.item().m_41466_();
        // Replace the supply lines with the carried and delivered status.
        guide.clearSupplies()
                .supply(t("mcaquests.guide.supply.status", carried, delivered, o.count()));
        if (missing > 0) {
            // The hand-in recipient's name is worked out before gathering, so the after line can
            // say who to bring the items to.
            Component who = TurnInCandidates.who(context.active(), context.definition());
            // Point at the source only when its hint resolves to a target.
            Optional<GuidanceTarget> hinted = o.source()
                    .flatMap(hint -> hint.guidance(player, context.active(), progress, context.level()));
            guide.verb(GuideVerb.GATHER)
                    .instruction(t("mcaquests.guide.gather.missing", missing, item))
                    .supply(t("mcaquests.guide.supply.missing", missing, item))
                    .after(t(proof ? "mcaquests.guide.after.show" : "mcaquests.guide.after.deliver", who));
            if (hinted.isPresent()) {
                // Applies the hinted target through the objective's own profile and then sets the
                // source role. Without a hint the guide has no target and a NONE location state.
                ObjectiveGuides.applyTarget(guide, hinted, ObjectiveGuides.profile(o), progress);
                suggestedSource(guide, o.source());
            } else {
                guide.noTarget().location(LocationState.NONE);
            }
            // Returns early so the hand-in lookup below runs only once nothing is missing.
            return;
        }
        // Finds whom to hand in to, using known places when the player has quest data. placeHandIn
        // then decides how that answer is shown.
        TurnInCandidates.HandIn handIn = TurnInCandidates.locate(player, context.active(), context.definition(),
                context.level(), known(player).orElse(null));
        guide.verb(proof ? GuideVerb.SHOW : GuideVerb.DELIVER)
                .instruction(t(proof ? "mcaquests.guide.show.now" : "mcaquests.guide.deliver.now", owed, item, handIn.who()))
                .role(TargetRole.ACTION_TARGET);
        placeHandIn(guide, handIn);
    }

    private static void deliverToVillager(GuideContext context, DeliverToVillagerObjective o,
            ObjectiveGuide.Builder guide) {
        ServerPlayer player = context.player();
        ObjectiveProgress progress = context.progress();
        boolean proof = DeliveryLedger.isProofOnly(o);
        // A proof never records delivered units, so delivered stays 0. For example, itemCount 8
        // with 3 delivered leaves 5 owed; carrying 2 leaves 3 missing.
        int delivered = proof ? 0 : DeliveryLedger.units(o, progress);
        int owed = proof ? o.itemCount() : Math.max(0, o.itemCount() - delivered);
        int carried = ObjectiveSupport.countMatching(player, o.item());
        int missing = Math.max(0, owed - carried);
        Component item = o.item().describe();
        // Describes the recipient through ObjectiveSupport.describeLocked, using the player, the
        // active quest, progress and level. The same name is used in the people line, the
        // instructions and the blockers.
        Component recipient = ObjectiveSupport.describeLocked(o.recipient(), player, context.active(),
                progress, context.level());
        guide.clearSupplies()
                .supply(t("mcaquests.guide.supply.status", carried, delivered, o.itemCount()));

        // Say whether the recipient is in sight, only last known, or not known at all.
        guide.person(t(guide.location() == LocationState.LIVE ? "mcaquests.guide.people.recipient.live"
                : guide.location() == LocationState.LAST_KNOWN ? "mcaquests.guide.people.recipient.last_known"
                : "mcaquests.guide.people.recipient.unknown", recipient));

        // While items are missing the recipient is not pointed at. The guide shows the gathering
        // step and names the recipient only in the after line.
        if (missing > 0) {
            guide.verb(GuideVerb.GATHER)
                    .instruction(t("mcaquests.guide.gather.missing", missing, item))
                    .supply(t("mcaquests.guide.supply.missing", missing, item))
                    .after(t(proof ? "mcaquests.guide.after.show" : "mcaquests.guide.after.deliver", recipient))
                    .noTarget().location(LocationState.NONE);
            return;
        }

        guide.verb(proof ? GuideVerb.SHOW : GuideVerb.DELIVER)
                .role(TargetRole.ACTION_TARGET)
                .instruction(t(proof ? "mcaquests.guide.show.now" : "mcaquests.guide.deliver.now", owed, item, recipient));
        // The recipient's position is not needed to gather, only to hand over. So a missing or
        // only-last-known target becomes a blocker here, after the gathering case has returned.
        if (guide.target().isEmpty()) {
            guide.blocker(t("mcaquests.guide.blocker.recipient_unknown", recipient));
        } else if (guide.location() == LocationState.LAST_KNOWN) {
            guide.blocker(t("mcaquests.guide.blocker.last_known", recipient));
        }
    }

    /** Place a resolved hand-in, noting when the answer is a marker rather than the person. */
    static void placeHandIn(ObjectiveGuide.Builder guide, TurnInCandidates.HandIn handIn) {
        // The hand-in's location state is copied first. Then a present target is set, or the
        // target is cleared.
        guide.location(handIn.location());
        if (handIn.target().isPresent()) {
            guide.target(handIn.target().get());
            // A LAST_KNOWN place is marked AGED so the view does not present it as a live
            // position.
            if (handIn.location() == LocationState.LAST_KNOWN) {
                // The place to look, not the person to hand over to — so it needs saying.
                guide.observation(ObservationQuality.AGED)
                        .blocker(t("mcaquests.guide.blocker.last_known", handIn.who()));
            }
        } else {
            guide.noTarget().blocker(t("mcaquests.guide.blocker.nobody_nearby", handIn.who()));
        }
    }

    // ---- People ---------------------------------------------------------------------------------

    private static void talk(GuideContext context, TalkToProfessionObjective o, ObjectiveGuide.Builder guide) {
        ServerPlayer player = context.player();
        ServerLevel level = context.level();
        ObjectiveProgress progress = context.progress();
        Component profession = DisplayNames.name(o.profession());
        Optional<TalkToProfessionObjective.Destination> destination = o.destination(player, context.active(), level);
        // Capped at the required count, so progress beyond it never shows more than the target.
        // For example, 5 of 3 reads as 3 of 3.
        int counted = Math.min(progress.count(), o.count());

        // With detail, search nearby for villagers still to talk to; otherwise reuse the resolved target.
        List<LivingEntity> eligible;
        if (context.detail()) {
            // Looks for entities in a 64-block search area around the player. A candidate must be
            // an MCA villager, pass the entity check, not yet be talked to, and match the
            // profession; when atLocationOf is set, the resolved destination must also accept it.
            eligible = level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(64.0D),
                    candidate -> McaCompat.isMcaVillager(candidate) && candidate.m_6084_()
                            && !progress.hasTalkedTo(candidate.m_20148_())
                            && o.matches(McaCompat.getProfessionId(candidate).orElse(null))
                            && (o.atLocationOf().isEmpty()
                            || destination.map(d -> d.accepts(level, candidate)).orElse(false)));
            // Nearest first.
            eligible.sort(Comparator.comparingDouble(candidate -> candidate.m_20280_(player)));
        } else {
            // Without detail, no world search is run. The already resolved target's entity id is
            // looked up in the level, and a list of at most one entity is built if it still passes
            // the entity check.
            eligible = guide.target()
                    .flatMap(target -> target.entityId().stream().boxed().findFirst())
                    .map(level::m_6815_)
                    .filter(entity -> entity instanceof LivingEntity living && living.m_6084_())
                    .map(entity -> List.of((LivingEntity) entity))
                    .orElse(List.of());
        }

        guide.person(t("mcaquests.guide.people.counted", counted, o.count(), profession));
        if (!eligible.isEmpty()) {
            MutableComponent names = Component.m_237119_();
            // At most four names are listed, joined by commas, however many candidates were found.
            for (int i = 0; i < Math.min(4, eligible.size()); i++) {
                if (i > 0) {
                    names.m_7220_(Component.m_237113_(", "));
                }
                names.m_7220_(McaCompat.getVillagerDisplayName(eligible.get(i)));
            }
            guide.person(t("mcaquests.guide.people.eligible", names));
            LivingEntity next = eligible.get(0);
            // The nearest candidate becomes a LIVE action target, replacing whatever target was
            // resolved before.
            guide.target(GuidanceTarget.ofEntity(next, GuidanceKind.VILLAGER, McaCompat.getVillagerDisplayName(next)))
                    .location(LocationState.LIVE)
                    .role(TargetRole.ACTION_TARGET)
                    .instruction(t("mcaquests.guide.talk.next", McaCompat.getVillagerDisplayName(next), counted, o.count()));
            return;
        }

        // With no candidate, any target is cleared and a blocker states how many are counted so
        // far, before a possible destination target below is set.
        guide.noTarget().location(LocationState.UNKNOWN)
                .blocker(t("mcaquests.guide.blocker.no_candidate", profession, counted, o.count()))
                .instruction(t("mcaquests.guide.talk.find_another", profession));
        if (o.atLocationOf().isPresent() && destination.isPresent()) {
            TalkToProfessionObjective.Destination place = destination.get();
            // Points at the destination as a village region with a radius of at least 24. For
            // example, a place radius of 10 becomes 24, while 40 stays 40.
            guide.target(GuidanceTarget.ofPos(place.pos(), level, GuidanceKind.VILLAGE,
                            t("mcaquests.guide.talk.destination"), Math.max(place.radius(), 24), false)
                            .asHorizontal(place.pos()))
                    .location(LocationState.FIXED)
                    .role(TargetRole.APPROACH);
        } else if (o.atLocationOf().isPresent()) {
            guide.blocker(t("mcaquests.guide.blocker.destination_unknown"));
        }
    }

    // ---- Escort -----------------------------------------------------------------------------------

    private static void escort(GuideContext context, EscortEntityObjective o, ObjectiveGuide.Builder guide) {
        ServerPlayer player = context.player();
        Optional<LivingEntity> escortee = o.highlightTarget(player, context.active(), context.progress(), context.level());
        Component who = ObjectiveSupport.describeLocked(o.villager(), player, context.active(), context.progress(), context.level());
        Component where = o.destination().describe(player, context.active(), context.level());
        // The stage is derived from progress and from whether the escortee is currently found, so
        // the same objective can show different instructions from one call to the next.
        EscortEntityObjective.Stage stage = o.stage(player, context.progress(), escortee.orElse(null));
        switch (stage) {
            case FIND -> {
                guide.verb(GuideVerb.FIND).instruction(t("mcaquests.guide.escort.find", who));
                // While the escortee is still being looked for, a missing target is explained as
                // the escortee not being loaded.
                if (guide.target().isEmpty()) {
                    guide.blocker(t("mcaquests.guide.blocker.not_loaded", who));
                }
            }
            case APPROACH -> guide.verb(GuideVerb.TALK).role(TargetRole.ACTION_TARGET)
                    .instruction(t("mcaquests.guide.escort.approach", who, o.waitDistance()));
            case SET_OUT -> {
                guide.execution(ExecutionStatus.BLOCKED).blocker(t("mcaquests.guide.blocker.journey"))
                        .instruction(t("mcaquests.guide.escort.travel", who, where));
            }
            case WAITING -> guide.instruction(t("mcaquests.guide.escort.waiting", who, o.waitDistance()))
                    .blocker(t("mcaquests.guide.blocker.escort_waiting", who));
            default -> guide.instruction(t(o.lead() ? "mcaquests.guide.escort.lead"
                    : "mcaquests.guide.escort.travel", who, where, o.waitDistance()));
        }
        // Once the escort is under way, a target that is not live is treated as the arrival region
        // rather than as the villager's position.
        if (stage != EscortEntityObjective.Stage.FIND && stage != EscortEntityObjective.Stage.APPROACH
                && guide.target().isPresent() && guide.location() != LocationState.LIVE) {
            guide.role(TargetRole.SUCCESS_REGION);
        }
        guide.person(t(escortee.isPresent() ? "mcaquests.guide.people.escortee.live"
                : "mcaquests.guide.people.escortee.unknown", who));
        guide.person(t("mcaquests.guide.people.destination", where));
    }

    // ---- Protect -------------------------------------------------------------------------------------

    private static void protect(GuideContext context, ProtectEntityObjective o, ObjectiveGuide.Builder guide) {
        ServerPlayer player = context.player();
        Component who = ObjectiveSupport.describeLocked(o.villager(), player, context.active(), context.progress(), context.level());
        Optional<LivingEntity> subject = o.highlightTarget(player, context.active(), context.progress(), context.level());
        // Remaining time is rounded down to whole seconds and never shown below zero. For example,
        // 1200 ticks with 300 elapsed shows 45.
        int seconds = Math.max(0, (int) ((o.durationTicks() - context.progress().elapsedTicks()) / 20L));
        // The order matters: a subject that cannot be observed blocks first, then one too far from
        // the player. Only otherwise is the timer shown as running.
        if (subject.isEmpty()) {
            guide.execution(ExecutionStatus.BLOCKED).blocker(t("mcaquests.guide.blocker.timer_unobserved", who))
                    .instruction(t("mcaquests.guide.protect.find", who));
        } else if (o.requireNearPlayer() && !ObjectiveSupport.withinRadius(subject.get(), player, o.nearRadius())) {
            guide.execution(ExecutionStatus.BLOCKED)
                    .blocker(t("mcaquests.guide.blocker.timer_far", who, o.nearRadius()))
                    .instruction(t("mcaquests.guide.protect.closer", who, o.nearRadius()));
        } else {
            guide.execution(ExecutionStatus.WAITING).instruction(t("mcaquests.guide.protect.running", who, seconds));
        }
    }

    // ---- Heal ---------------------------------------------------------------------------------------

    private static void heal(GuideContext context, HealEntityObjective o, ObjectiveGuide.Builder guide) {
        ServerPlayer player = context.player();
        Component who = ObjectiveSupport.describeLocked(o.villager(), player, context.active(), context.progress(), context.level());
        int carried = ObjectiveSupport.countMatching(player, o.item());
        guide.supply(t("mcaquests.guide.supply.remedy", carried, o.item().describe()));
        Optional<LivingEntity> subject = o.highlightTarget(player, context.active(), context.progress(), context.level());
        // Compares the subject's health ratio with the threshold and skips the check when the
        // divisor is not positive. For example, 15 of 20 is 0.75, which is at least 0.5, so the
        // subject is not hurt enough and the guide waits.
        if (subject.isPresent() && subject.get().m_21233_() > 0.0F
                && subject.get().m_21223_() / subject.get().m_21233_() >= o.belowHealthFraction()) {
            guide.execution(ExecutionStatus.WAITING)
                    .blocker(t("mcaquests.guide.blocker.not_hurt", who, (int) Math.round(o.belowHealthFraction() * 100.0D)));
        } else if (carried <= 0) {
            guide.execution(ExecutionStatus.BLOCKED)
                    .blocker(t("mcaquests.guide.blocker.no_remedy", o.item().describe()));
        }
    }

    // ---- Area ---------------------------------------------------------------------------------------

    private static <T extends QuestObjective & AreaObjective> void workArea(
            GuideContext context, T o, ObjectiveGuide.Builder guide) {
        ServerPlayer player = context.player();
        // The role is set before binding is checked, so even an unbound area keeps its
        // success-region role.
        guide.role(TargetRole.SUCCESS_REGION);
        // Each area rule for this player and quest is added as a counting line on top of the
        // profile's lines.
        for (Component rule : o.rules(player, context.active())) {
            guide.counts(rule);
        }
        LocationAnchor.Binding binding = o.location().binding(player, context.active());
        // An unbound location blocks work. A PENDING binding shows as SEARCHING, and any other
        // unbound status shows as UNKNOWN.
        if (!binding.isBound()) {
            guide.execution(ExecutionStatus.BLOCKED);
            guide.location(binding.status() == LocationAnchor.Binding.Status.PENDING
                    ? LocationState.SEARCHING : LocationState.UNKNOWN);
            return;
        }
        // arrived runs only once the location is bound, and gives the on-site work line when the
        // player is within reach.
        if (arrived(context, guide)) {
            guide.instruction(t("mcaquests.guide.work.here", o.workLine()));
        }
        // Show why the last attempt did not count, for a minute (1200 ticks) after it happened.
        context.active().instanceIfPresent()
                .flatMap(instance -> QuestWorkFeedback.lastRejection(player.m_20148_(), instance, context.index()))
                .filter(rejection -> context.level().m_46467_() - rejection.gameTime() < 1200L)
                .ifPresent(rejection -> {
                    // Each rejection reason maps to its own blocker line, and any reason not
                    // listed gets the generic one.
                    Component note = switch (rejection.reason()) {
                        case OUTSIDE_AREA -> t("mcaquests.guide.blocker.last.outside", rejection.blocksOutside());
                        case ALREADY_COUNTED -> t("mcaquests.guide.blocker.last.already_counted");
                        case WRONG_DIMENSION -> t("mcaquests.guide.blocker.last.dimension");
                        default -> t("mcaquests.guide.blocker.last.other");
                    };
                    guide.blocker(note);
                });
    }
}
