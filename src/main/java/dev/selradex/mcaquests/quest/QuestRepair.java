/*
 * Lets an operator find one player's active quest copy, read it out in chat lines, and repair it
 * in two steps: preview, then confirm. Both steps call plan. It checks the operation against the
 * copy's resolved definition and returns a description plus a deferred action. preview stores that
 * description, with a hash of the copy's state, in a static in-memory map keyed by operator, copy
 * and operation. apply consumes that entry, checks its age and hash, plans again, and runs the
 * action only when the new description equals the stored one. The applied line then goes to the
 * copy's repair log and the server log, and progress is settled.
 */
package dev.selradex.mcaquests.quest;

import dev.selradex.mcaquests.McaQuests;
import dev.selradex.mcaquests.compat.McaCompat;
import dev.selradex.mcaquests.data.QuestRegistry;
import dev.selradex.mcaquests.event.QuestWorkFeedback;
import dev.selradex.mcaquests.network.QuestNetwork;
import dev.selradex.mcaquests.quest.delivery.DeliveryLedger;
import dev.selradex.mcaquests.quest.delivery.DeliveryService;
import dev.selradex.mcaquests.quest.objective.AreaObjective;
import dev.selradex.mcaquests.quest.objective.BreakBlockObjective;
import dev.selradex.mcaquests.quest.objective.BreedAnimalsObjective;
import dev.selradex.mcaquests.quest.objective.BuildNearLocationObjective;
import dev.selradex.mcaquests.quest.objective.CraftItemObjective;
import dev.selradex.mcaquests.quest.objective.DefendLocationObjective;
import dev.selradex.mcaquests.quest.objective.DefendVillagerObjective;
import dev.selradex.mcaquests.quest.objective.FishItemObjective;
import dev.selradex.mcaquests.quest.objective.HealEntityObjective;
import dev.selradex.mcaquests.quest.objective.KillEntityObjective;
import dev.selradex.mcaquests.quest.objective.ObjectiveProgress;
import dev.selradex.mcaquests.quest.objective.PlaceBlockObjective;
import dev.selradex.mcaquests.quest.objective.QuestObjective;
import dev.selradex.mcaquests.quest.objective.ReachLocationObjective;
import dev.selradex.mcaquests.quest.objective.TalkToProfessionObjective;
import dev.selradex.mcaquests.quest.objective.TameAnimalObjective;
import dev.selradex.mcaquests.quest.objective.TradeWithVillagerObjective;
import dev.selradex.mcaquests.quest.situation.QuestDefinitions;
import dev.selradex.mcaquests.quest.target.FrozenLocation;
import dev.selradex.mcaquests.quest.target.LocationAnchor;
import dev.selradex.mcaquests.quest.target.LocationSearch;
import dev.selradex.mcaquests.quest.target.ObjectiveArea;
import dev.selradex.mcaquests.state.ActiveQuest;
import dev.selradex.mcaquests.state.PlayerQuestData;
import dev.selradex.mcaquests.state.QuestCapabilities;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Operator repairs for named quest copies.
 *
 * <p>One copy is chosen by instance id or by its quest id, inspected objective
 * by objective, and repaired in one of three ways: rebind a frozen destination,
 * assign legacy positions recorded without a world to an explicit dimension,
 * or credit counted work by hand.
 *
 * <p>Every repair is previewed first and applies only as previewed; it is
 * refused when the copy changed since the preview, and appends one line to
 * the copy's repair log.
 */
public final class QuestRepair {

    /**
     * Static-only holder; no instances are made.
     */
    private QuestRepair() {}

    /** A preview is good for five minutes of the same operator on the same copy. */
    static final long PREVIEW_TTL_MILLIS = 5L * 60L * 1000L;

    /**
     * token is the copy's state hash at preview time; description is the previewed change; at is
     * the wall-clock millisecond it was taken.
     */
    private record Preview(String token, String description, long at) {}

    /**
     * Keyed by previewKey, so one operator holds at most one pending preview per copy and exact
     * operation, and previewing again replaces it. Entries leave only when apply consumes them or
     * clearSessionState runs, so an expired preview stays here until then.
     */
    private static final Map<String, Preview> PREVIEWS = new HashMap<>();

    /** The result of naming a copy: found, or exactly why not. */
    public record Found(@Nullable ActiveQuest active, String problem) {
        /**
         * problem is the empty string whenever a copy was found, so callers test found() rather
         * than the message.
         */
        public boolean found() {
            return active != null;
        }
    }

    /** Name a copy by its instance id (any unique prefix of at least 4 characters) or its quest id. */
    public static Found find(ServerPlayer player, String id) {
        // A player without the capability is reported the same way as a player holding no quests.
        PlayerQuestData data = QuestCapabilities.get(player).orElse(null);
        if (data == null || data.active().isEmpty()) {
            return new Found(null, player.m_6302_() + " holds no quests.");
        }
        // Only the instance-prefix test uses the lower-cased text; the quest-id parse below uses
        // the id exactly as typed.
        String needle = id.toLowerCase(Locale.ROOT);
        List<ActiveQuest> byInstance = new ArrayList<>();
        for (ActiveQuest quest : data.active()) {
            if (quest.instance().toString().startsWith(needle)) {
                byInstance.add(quest);
            }
        }
        // A unique prefix shorter than 4 characters is not accepted here and falls through to the
        // quest-id lookup. For example, "ab" matching one copy is then tried as a quest id.
        // Several matches are reported below whatever the prefix length, and an empty id matches
        // every copy.
        if (byInstance.size() == 1 && needle.length() >= 4) {
            return new Found(byInstance.get(0), "");
        }
        if (byInstance.size() > 1) {
            return new Found(null, "'" + id + "' matches " + byInstance.size()
                    + " copies; give more of the instance id.");
        }
        // A null parse result skips the quest-id lookup entirely and goes straight to the final
        // "no copy" message.
        ResourceLocation questId = ResourceLocation.m_135820_(id);
        if (questId != null) {
            List<ActiveQuest> byQuest = data.active().stream()
                    .filter(active -> active.questId().equals(questId)).toList();
            if (byQuest.size() == 1) {
                return new Found(byQuest.get(0), "");
            }
            if (byQuest.size() > 1) {
                return new Found(null, player.m_6302_() + " holds " + byQuest.size()
                        + " copies of '" + questId + "'; name one by its instance id"
                        + " (/mcaquests debug active " + player.m_6302_() + ").");
            }
        }
        // Reached when nothing matched as a prefix, or the id did not parse, or no copy has that
        // quest id.
        return new Found(null, "No copy matching '" + id + "' (an instance id, a unique prefix of one, or a quest id).");
    }

    /** The single-line readout, one per copy, for picking the right one. */
    public static List<Component> list(ServerPlayer player) {
        // Unlike find, this never fails; an empty holding produces one explanatory line.
        List<Component> out = new ArrayList<>();
        PlayerQuestData data = QuestCapabilities.get(player).orElse(null);
        if (data == null || data.active().isEmpty()) {
            out.add(Component.m_237113_(player.m_6302_() + " holds no quests."));
            return out;
        }
        for (ActiveQuest quest : data.active()) {
            // One line per copy, giving instance, quest id and giver UUID, so the operator can
            // copy an instance id into find.
            out.add(Component.m_237113_(quest.instance() + "  " + quest.questId()
                    + "  giver " + quest.villagerUuid()));
        }
        out.add(Component.m_237113_("Inspect one with /mcaquests debug active "
                + player.m_6302_() + " <instance>"));
        return out;
    }

    /** The full inspection: identity, source, fingerprints, suspension and every objective row. */
    public static List<Component> inspect(ServerPlayer player, ActiveQuest active) {
        List<Component> out = new ArrayList<>();
        // The base definition may be absent; that case is reported below instead of failing.
        Optional<QuestDefinition> base = QuestDefinitions.resolve(active.questId());
        out.add(Component.m_237113_("Copy " + active.instance() + " of " + active.questId()));
        // Searches every loaded level, so a null here only means the giver is not loaded anywhere,
        // which the line states is no evidence of death.
        Entity giver = giver(player, active);
        out.add(Component.m_237113_("  giver " + active.villagerName().getString()
                + " (" + active.villagerUuid() + ") — "
                + (giver != null ? "loaded in " + giver.m_9236_().m_46472_().m_135782_()
                : "not loaded (not evidence of death)")
                + "; accepted in " + active.dimension()
                + (active.villageId().isPresent()
                        ? ", giver's village id " + active.villageId().getAsInt() : "")));
        out.add(Component.m_237113_("  definition source: "
                + QuestRegistry.sourceOf(active.questId()).orElse("(unknown)")
                + "; network protocol " + QuestNetwork.protocolVersion()
                + " (a connected client always matches it)"));
        // Without a definition nothing past identity and source can be computed, so fingerprints,
        // suspension and objective rows are left out.
        if (base.isEmpty()) {
            out.add(Component.m_237113_("  definition NOT LOADED — the copy keeps its progress and waits for it."));
            return out;
        }
        // The copy's own view of the definition. Objective indices printed here are the same ones
        // plan and Operation.objective use.
        QuestDefinition def = active.resolve(base.get());
        List<String> accepted = active.objectiveFingerprints();
        List<String> current = QuestDrift.fingerprints(def);
        // Compares the fingerprints stored at acceptance with those of the current resolved
        // definition; an incompatible pair is shown as drifted and paused.
        out.add(Component.m_237113_("  fingerprints accepted " + accepted + " / current " + current
                + (QuestDrift.compatible(accepted, current)
                        ? " — compatible" : " — DRIFTED (paused until rebase)")));
        if (!active.contentMigrations().isEmpty()) {
            out.add(Component.m_237113_("  reviewed upgrades applied: " + active.contentMigrations()));
        }
        // Appended only when QuestManager reports a reason for the copy being paused.
        QuestManager.suspensionReason(player, def, active)
                .ifPresent(reason -> out.add(Component.m_237113_("  PAUSED: ").m_7220_(reason)));
        // The situation share is shown only when positive, and the transfer-fault note only when
        // one is held.
        out.add(Component.m_237113_("  suspended time " + active.suspendedTicks() + " ticks"
                + (active.situationSuspendedTicks() > 0
                        ? " (" + active.situationSuspendedTicks() + " from its situation)" : "")
                + active.transactionFault().map(fault -> "; transfer held: " + fault).orElse("")));
        // Each objective is read out with the progress row at the same index.
        for (int i = 0; i < def.objectives().size(); i++) {
            inspectObjective(player, active, i, def.objectives().get(i), out);
        }
        // Repair log lines come last, one per applied repair, in log order.
        for (String repair : active.repairLog()) {
            out.add(Component.m_237113_("  repair: " + repair));
        }
        return out;
    }

    /**
     * Writes one header line for the objective, then detail lines only for the kinds of state the
     * row actually holds.
     */
    private static void inspectObjective(ServerPlayer player, ActiveQuest active, int index,
            QuestObjective objective, List<Component> out) {
        ObjectiveProgress progress = active.progress(index);
        ServerLevel level = player.m_284548_();
        // The header shows the objective's own current/required reading next to the raw stored
        // count, because the two can differ.
        out.add(Component.m_237113_("  [" + index + "] " + objective.type().id() + " "
                + objective.current(player, progress) + "/" + objective.required()
                + (objective.isSatisfied(player, progress) ? " done" : "")
                + " (count " + progress.count() + ")"));
        objective.unavailableReason(player, active, progress, level)
                .ifPresent(reason -> out.add(Component.m_237113_("      unavailable: ").m_7220_(reason)));
        // Positions are listed only once some have been recorded. Legacy ones carry no world and
        // are refused until assigned with legacy-dimension.
        if (progress.visitedCount() > 0) {
            out.add(Component.m_237113_("      positions: " + progress.visitedCountsByDimension()
                    + (progress.legacyVisitedCount() > 0
                        ? ", " + progress.legacyVisitedCount() + " legacy with no world"
                            + " (refused in every world until assigned with legacy-dimension)" : "")));
        }
        // Self-placed block memory is shown whenever either kind is non-zero, with or without a
        // world.
        int placed = BreakBlockObjective.placedCount(progress);
        int legacyPlaced = BreakBlockObjective.legacyPlacedCount(progress);
        if (placed + legacyPlaced > 0) {
            out.add(Component.m_237113_("      self-placed memory: " + placed + " with a world, "
                    + legacyPlaced + " legacy"));
        }
        // The lookup uses only the inspected player's current level, so "not loaded here" says
        // nothing about other dimensions.
        if (progress.targetUuid() != null) {
            out.add(Component.m_237113_("      bound villager " + progress.targetUuid() + " — "
                    + (level.m_8791_(progress.targetUuid()) != null ? "loaded here" : "not loaded here")));
        }
        // Delivery figures appear only for objectives that yield a delivery obligation.
        DeliveryService.Obligation.of(objective, index).ifPresent(obligation ->
                out.add(Component.m_237113_("      delivered "
                        + DeliveryLedger.units(objective, progress) + " of " + objective.required()
                        + "; ledger " + (DeliveryLedger.present(progress) ? "present" : "absent"))));
        // One destination block per accepted anchor of the objective.
        for (LocationAnchor anchor : QuestManager.acceptedAnchors(objective)) {
            describeBinding(player, active, index, objective, anchor, out);
        }
    }

    /**
     * Describes one anchor: its binding status, any running or failed search, the bound location
     * with its work geometry, and the last refusal of the player's work.
     */
    private static void describeBinding(ServerPlayer player, ActiveQuest active, int index,
            QuestObjective objective, LocationAnchor anchor, List<Component> out) {
        LocationAnchor.Binding binding = anchor.binding(player, active);
        // The selection radius matters only for nearest-village anchors, so it is printed only for
        // them.
        String selection = anchor.type() == LocationAnchor.Type.NEAREST_VILLAGE
                ? ", selection radius " + anchor.effectiveNearestRadius() : "";
        out.add(Component.m_237113_("      destination "
                + anchor.type().name().toLowerCase(Locale.ROOT)
                + " [" + anchor.fingerprint() + "]: " + binding.status() + selection));
        // Searches are stored under the anchor's fingerprint, the same key used for frozen
        // locations.
        LocationSearch search = active.locationSearch(anchor.fingerprint());
        if (search != null) {
            out.add(Component.m_237113_("      search from " + search.origin().m_123344_() + " in "
                    + search.dimension()
                    + (search.missed() ? ", last found nothing within the radius at " + search.missedAt()
                        : ", running")));
        }
        binding.location().ifPresent(location -> {
            // Only area and reach objectives carry a work radius. Any other objective gets 0,
            // which suppresses the radius text below.
            int radius = objective instanceof AreaObjective area ? area.radius()
                    : objective instanceof ReachLocationObjective reach ? reach.radius() : 0;
            ObjectiveArea geometry = ObjectiveArea.of(anchor.type(), location, radius);
            out.add(Component.m_237113_("      at " + location.pos().m_123344_() + " in "
                    + location.dimension() + ", provenance "
                    + location.effectiveProvenance(anchor.type()).name().toLowerCase(Locale.ROOT)
                    + (location.approximate() ? " (approximate locator position)" : "")
                    + location.villageId().stream().mapToObj(id -> ", MCA village " + id)
                        .findFirst().orElse("")
                    + (radius > 0 ? "; work radius " + radius + ", measured "
                        + geometry.metric().name().toLowerCase(Locale.ROOT) : "")));
        });
        // The refusal is looked up by player UUID, copy instance and objective index, so it is
        // specific to this objective of this copy.
        QuestWorkFeedback.lastRejection(player.m_20148_(), active.instance(), index)
                .ifPresent(rejection -> out.add(Component.m_237113_("      last refusal: "
                        + rejection.reason().name().toLowerCase(Locale.ROOT)
                        + (rejection.blocksOutside() > 0
                            ? " (" + rejection.blocksOutside() + " block(s) outside)" : "")
                        + " at game time " + rejection.gameTime())));
    }

    /** The giver entity, if it is loaded in any level of the server. */
    @Nullable
    private static Entity giver(ServerPlayer player, ActiveQuest active) {
        // Without a server there are no levels to search, so the giver counts as not loaded.
        if (player.m_20194_() == null) {
            return null;
        }
        // The first level holding an entity with the giver's UUID wins.
        for (ServerLevel level : player.m_20194_().m_129785_()) {
            Entity found = level.m_8791_(active.villagerUuid());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // --- repairs ------------------------------------------------------------

    /** One repair: its name, the objective index it targets and its argument. */
    public record Operation(String name, int objective, String argument) {
        /** The signature a preview binds to: exact operation, objective and argument. */
        String signature() {
            // Fields are joined with single spaces; for example, name "credit", objective 2 and
            // argument "5" give "credit 2 5". The same string forms the preview key and appears in
            // the repair log.
            return name + " " + objective + " " + argument;
        }
    }

    /**
     * Preview a repair: say what would change, change nothing, and remember
     * the exact operation so {@link #apply} will perform precisely this and
     * nothing else. Refusals are explained here, not discovered later.
     *
     * @param operatorPlayer the operator as a player, or null when the
     *                       operator is not a player in the world
     */
    public static List<Component> preview(String operator, @Nullable ServerPlayer operatorPlayer,
            ServerPlayer player, ActiveQuest active, Operation operation) {
        // The plan is computed even for refusals so the reason can be shown.
        List<Component> out = new ArrayList<>();
        Plan plan = plan(operatorPlayer, player, active, operation);
        out.add(Component.m_237113_("Repair preview for " + active.instance()
                + " (" + active.questId() + "), " + operation.signature() + ":"));
        out.add(Component.m_237113_("  " + plan.description()));
        // A refused plan stores nothing, so confirming it later is refused for lack of a preview.
        if (!plan.possible()) {
            return out;
        }
        // Stores the state hash and the exact description, which apply later checks both against;
        // a preview with the same key replaces an older one.
        PREVIEWS.put(previewKey(operator, active, operation),
                new Preview(token(active), plan.description(), System.currentTimeMillis()));
        out.add(Component.m_237113_("  Nothing has changed yet. Within five minutes, append"
                + " 'confirm' (and optionally a reason) to apply exactly this."));
        return out;
    }

    /**
     * Apply a previewed repair. The preview is consumed, the copy is compared
     * with its state at preview time and the operation is re-planned; the
     * change is refused when the copy changed since the preview, and an
     * applied change is recorded in the copy's repair log and the server log.
     *
     * @param operatorPlayer the operator as a player, or null when the
     *                       operator is not a player in the world
     */
    public static Component apply(String operator, @Nullable ServerPlayer operatorPlayer,
            ServerPlayer player, ActiveQuest active, Operation operation, String reason) {
        // Removed before any check, so every confirm attempt, even a refused one, consumes the
        // preview and needs a fresh one.
        Preview preview = PREVIEWS.remove(previewKey(operator, active, operation));
        // Strictly greater than the limit is stale. For example, a confirm exactly 300000 ms after
        // the preview passes, while 300001 ms is refused.
        if (preview == null || System.currentTimeMillis() - preview.at() > PREVIEW_TTL_MILLIS) {
            return Component.m_237113_("Refused: preview this exact repair first"
                    + " (it is good for five minutes).");
        }
        // Any change to progress, fingerprints, frozen destinations or repair-log size since the
        // preview makes the hashes differ.
        if (!preview.token().equals(token(active))) {
            return Component.m_237113_("Refused: the copy changed since the preview. Preview it again.");
        }
        // The plan is rebuilt from the state at confirm time, because it reads things the token
        // does not hash. These include the definition, whether the giver is loaded, loaded
        // dimensions and the operator's position. A plan that would no longer make the previewed
        // change, such as 'here' after the operator moved, is refused.
        Plan plan = plan(operatorPlayer, player, active, operation);
        if (!plan.possible()) {
            return Component.m_237113_("Refused: " + plan.description());
        }
        // Descriptions carry concrete values, such as old and new coordinates or count before and
        // after, so any shift in them shows up here as a mismatch.
        if (!plan.description().equals(preview.description())) {
            return Component.m_237113_("Refused: the repair would now differ from the preview ("
                    + plan.description() + "). Preview it again.");
        }
        // The action runs before logging, so the log line records a change that has already been
        // made.
        plan.apply().run();
        String line = Instant.now() + " " + operator + " "
                + operation.signature() + ": " + plan.description()
                + (reason.isBlank() ? "" : " — reason: " + reason);
        // This grows the repair log, which token hashes, so every other pending preview for this
        // copy no longer matches and must be redone.
        active.recordRepair(line);
        McaQuests.LOGGER.info(
                "[MCA: Quests] Repaired {}'s copy {} of '{}': {}",
                player.m_6302_(), active.instance(), active.questId(), line);
        // Let any progress the repair affected settle right away.
        QuestManager.settleProgress(player);
        return Component.m_237113_("Applied: " + plan.description());
    }

    /** Nothing is hidden: the plan says what would change, and its apply does exactly that. */
    private record Plan(boolean possible, String description, Runnable apply) {
        static Plan refuse(String why) {
            // Refusals carry a no-op action, so running one by mistake changes nothing.
            return new Plan(false, why, () -> {});
        }
    }

    private static Plan plan(@Nullable ServerPlayer operatorPlayer, ServerPlayer player, ActiveQuest active,
            Operation operation) {
        // Every operation needs the definition, both for index bounds and for the objective's
        // type.
        Optional<QuestDefinition> base = QuestDefinitions.resolve(active.questId());
        if (base.isEmpty()) {
            return Plan.refuse("the quest's definition is not loaded.");
        }
        QuestDefinition def = active.resolve(base.get());
        // Bounds come from the copy's resolved definition. For example, with three objectives
        // index 3 is refused with "(0..2)".
        if (operation.objective() < 0 || operation.objective() >= def.objectives().size()) {
            return Plan.refuse("objective " + operation.objective()
                    + " does not exist (0.." + (def.objectives().size() - 1) + ").");
        }
        QuestObjective objective = def.objectives().get(operation.objective());
        ObjectiveProgress progress = active.progress(operation.objective());
        // Operation names match exactly and are case-sensitive; anything else is refused with its
        // name echoed.
        return switch (operation.name()) {
            case "rebind" -> planRebind(operatorPlayer, player, active, objective, operation);
            case "legacy-dimension" -> planLegacyDimension(player, progress, operation);
            case "credit" -> planCredit(player, objective, progress, operation);
            default -> Plan.refuse("unknown operation '" + operation.name() + "'.");
        };
    }

    /**
     * Rebinding replaces the frozen location under the first accepted anchor with one taken from
     * the operator's position or chosen from the giver.
     */
    private static Plan planRebind(@Nullable ServerPlayer operatorPlayer, ServerPlayer player, ActiveQuest active,
            QuestObjective objective, Operation operation) {
        // Only area, reach, breeding and taming objectives are considered; others are refused
        // before any anchor is read.
        if (!(objective instanceof AreaObjective)
                && !(objective instanceof ReachLocationObjective)
                && !(objective instanceof BreedAnimalsObjective)
                && !(objective instanceof TameAnimalObjective)) {
            return Plan.refuse("objective " + operation.objective()
                    + " has no destination this can rebind (an escort fixes its own;"
                    + " use /mcaquests escort release).");
        }
        List<LocationAnchor> anchors = QuestManager.acceptedAnchors(objective);
        // Only the first accepted anchor is considered, and it must freeze its location. Live-read
        // anchors have no stored binding to replace.
        if (anchors.isEmpty() || !anchors.get(0).freezes()) {
            return Plan.refuse("its destination is read live (a giver, villager, bed,"
                    + " workstation or coordinates); there is no binding to change.");
        }
        LocationAnchor anchor = anchors.get(0);
        String key = anchor.fingerprint();
        // May be null for a destination never bound, which describe shows as "(unbound)".
        FrozenLocation old = active.frozenLocation(key);
        FrozenLocation candidate;
        // The argument must be exactly "here" or "giver"; any other text is refused at the end.
        if ("here".equals(operation.argument())) {
            if (operatorPlayer == null) {
                return Plan.refuse("'here' needs an operator standing in the world.");
            }
            // The operator's own level and position are used, not the inspected player's, so the
            // new destination can lie in another dimension.
            ServerLevel level = operatorPlayer.m_284548_();
            BlockPos at = operatorPlayer.m_20183_();
            // The operator's position, tagged with a village only if one lies within 32 blocks.
            OptionalInt village = McaCompat.findNearestVillageId(level, at, 32);
            candidate = FrozenLocation.live(at, level.m_46472_().m_135782_(), village,
                    FrozenLocation.Provenance.POSITION);
        } else if ("giver".equals(operation.argument())) {
            Entity giver = giver(player, active);
            // The pattern binds level to the giver's level, and candidates are searched only
            // there.
            if (giver == null || !(giver.m_9236_() instanceof ServerLevel level)) {
                return Plan.refuse("the giver is not loaded, so nothing can be chosen from them;"
                        + " stand at the intended place and use 'here' instead.");
            }
            Optional<FrozenLocation> chosen = switch (anchor.type()) {
                // Uses the giver's home village id and that village's centre in the giver's level;
                // either one missing gives an empty result.
                case HOME_VILLAGE -> McaCompat.getHomeVillageId(giver).stream()
                        .boxed().findFirst().flatMap(id ->
                                McaCompat.villageCenter(level, id)
                                        .map(center -> FrozenLocation.village(center, level.m_46472_().m_135782_(), id)));
                case NEAREST_VILLAGE -> {
                    // The village nearest the giver within the anchor's selection radius.
                    OptionalInt id = McaCompat.findNearestVillageId(level,
                            giver.m_20183_(), anchor.effectiveNearestRadius());
                    yield id.isEmpty() ? Optional.<FrozenLocation>empty()
                            : McaCompat.villageCenter(level, id.getAsInt())
                                    .map(center -> FrozenLocation.village(center, level.m_46472_().m_135782_(), id.getAsInt()));
                }
                // Other anchor types pick their own candidate from the player, giver and level.
                default -> anchor.choose(player, giver, level);
            };
            if (chosen.isEmpty()) {
                return Plan.refuse("MCA has no candidate for that destination near the giver right now;"
                        + " stand at the intended place and use 'here' instead.");
            }
            candidate = chosen.get();
        } else {
            return Plan.refuse("rebind takes 'giver' or 'here'.");
        }
        // The description holds old and new coordinates, so a candidate that differs at confirm
        // time fails apply's comparison.
        String description = "destination [" + key + "] " + describe(old) + " -> " + describe(candidate)
                + "; progress, deliveries and rewards are untouched";
        // Only the frozen location changes; progress rows are not touched.
        return new Plan(true, description, () -> {
            active.rebindLocation(key, candidate);
        });
    }

    /**
     * Assigns every world-less counted and self-placed position of one objective to a named
     * dimension, keeping the counts as they are.
     */
    private static Plan planLegacyDimension(ServerPlayer player, ObjectiveProgress progress, Operation operation) {
        ResourceLocation dimension = ResourceLocation.m_135820_(operation.argument());
        // The argument must parse as a resource location and name a level the server currently
        // has. An unparsable name and an unloaded dimension get the same refusal.
        if (dimension == null || player.m_20194_() == null
                || player.m_20194_().m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dimension)) == null) {
            return Plan.refuse("'" + operation.argument() + "' is not a loaded dimension.");
        }
        int visited = progress.legacyVisitedCount();
        int placed = BreakBlockObjective.legacyPlacedCount(progress);
        // Refused when both legacy kinds are empty, so a confirm cannot record a repair that
        // changes nothing.
        if (visited + placed == 0) {
            return Plan.refuse("objective " + operation.objective()
                    + " has no legacy positions; nothing to assign.");
        }
        // Both counts appear in the description, so a position recorded between preview and
        // confirm makes apply refuse.
        return new Plan(true, visited + " counted position(s) and " + placed
                + " self-placed position(s) recorded before 1.8.1 are assigned to "
                + dimension + "; the count is unchanged", () -> {
            // Both legacy kinds go to the same dimension in one action.
            progress.assignLegacyVisited(dimension);
            BreakBlockObjective.assignLegacyPlaced(progress, dimension);
        });
    }

    /**
     * Adds a hand-given amount to a counted objective, never past what it still needs.
     */
    private static Plan planCredit(ServerPlayer player, QuestObjective objective,
            ObjectiveProgress progress, Operation operation) {
        // Only the types listed in creditable qualify; anything else is refused before the
        // argument is read.
        if (!creditable(objective)) {
            return Plan.refuse("objective " + operation.objective()
                    + " is not counted work (possession, deliveries, time and arrival"
                    + " are never credited by hand).");
        }
        int amount;
        try {
            // Integer.parseInt accepts an optional sign, so "-2" parses but is then refused by the
            // range check.
            amount = Integer.parseInt(operation.argument());
        } catch (NumberFormatException notANumber) {
            return Plan.refuse("credit takes a whole number.");
        }
        // Counts above required are capped first. For example, required 10 with count 7 leaves 3;
        // with count 12 it leaves 0, so every amount is refused.
        int remaining = objective.required() - Math.min(progress.count(), objective.required());
        if (amount < 1 || amount > remaining) {
            return Plan.refuse("credit must be between 1 and the " + remaining + " still needed.");
        }
        // The description shows the count before and after, for example "count 7 -> 10" for an
        // amount of 3; the action only adds to the count.
        return new Plan(true, "objective " + operation.objective() + " count "
                + progress.count() + " -> " + (progress.count() + amount)
                + "; nothing is completed or rewarded by this, the player still turns the quest in",
                () -> progress.add(amount));
    }

    /**
     * Objectives whose count is counted work an operator may credit by hand;
     * possession, delivery, time and arrival objectives are not among them.
     */
    static boolean creditable(QuestObjective objective) {
        // Membership is by type test alone; the objective's state plays no part.
        return objective instanceof BuildNearLocationObjective
                || objective instanceof PlaceBlockObjective
                || objective instanceof BreakBlockObjective
                || objective instanceof DefendLocationObjective
                || objective instanceof DefendVillagerObjective
                || objective instanceof KillEntityObjective
                || objective instanceof CraftItemObjective
                || objective instanceof FishItemObjective
                || objective instanceof BreedAnimalsObjective
                || objective instanceof TameAnimalObjective
                || objective instanceof HealEntityObjective
                || objective instanceof TalkToProfessionObjective
                || objective instanceof TradeWithVillagerObjective;
    }

    /**
     * Formats a frozen location for rebind descriptions; the village suffix is added only when the
     * location has a village id.
     */
    private static String describe(@Nullable FrozenLocation location) {
        if (location == null) {
            return "(unbound)";
        }
        return location.pos().m_123344_() + " in " + location.dimension()
                + location.villageId().stream().mapToObj(id -> " (MCA village " + id + ")")
                    .findFirst().orElse("");
    }

    /**
     * A hash of the copy's mutable state — its fingerprints, every objective
     * row, the frozen destinations and the size of the repair log — so a
     * preview cannot be applied to a copy that changed since, including
     * progress made in between.
     */
    static String token(ActiveQuest active) {
        // The instance id leads the text, so equal progress on two different copies still hashes
        // differently.
        StringBuilder state = new StringBuilder(active.instance().toString());
        state.append(active.objectiveFingerprints());
        for (ObjectiveProgress progress : active.allProgress()) {
            // Each objective row adds its saved form behind a separator, in allProgress order.
            state.append('|').append(progress.save());
        }
        active.frozenLocations().forEach(
                (key, location) -> state.append('|').append(key).append('=').append(location.save()));
        // Only the log's length is hashed, which is enough to notice that a repair was applied
        // since the preview.
        state.append('|').append(active.repairLog().size());
        return DefinitionFingerprint.hash(state.toString());
    }

    /**
     * Joins operator, instance and signature. The same operator previewing "credit 2 5" and
     * "credit 2 4" holds two separate previews.
     */
    private static String previewKey(String operator, ActiveQuest active, Operation operation) {
        return operator + "|" + active.instance() + "|" + operation.signature();
    }

    /** Drops every pending preview; previews live only in memory. */
    public static void clearSessionState() {
        // Drops every pending preview; any later confirm is refused until the repair is previewed
        // again.
        PREVIEWS.clear();
    }
}
