/*
 * Runs the shared village projects stored in ProjectSavedData. A sponsor villager creates one copy
 * per project and village on first contact and shows the menu; players who join then earn credit
 * through donations, placed blocks, kills, talks, Townstead events and periodic polls. Every one
 * of these routes goes through credit, which skips finished, drifted, unloaded or village-less
 * copies and applies an ObjectiveWork to each unsatisfied objective of the current phase. When
 * work reports a change, changed saves the copy, advances or completes it, and resends the log to
 * online participants.
 */
package dev.selradex.mcaquests.project;

import dev.selradex.mcaquests.api.event.ProjectEvent;
import dev.selradex.mcaquests.compat.McaCompat;
import dev.selradex.mcaquests.compat.TownsteadFeatureAvailability;
import dev.selradex.mcaquests.data.UnavailableContent;
import dev.selradex.mcaquests.event.PlacementEvidence;
import dev.selradex.mcaquests.network.ProjectActionC2SPacket;
import dev.selradex.mcaquests.network.ProjectLogS2CPacket;
import dev.selradex.mcaquests.network.ProjectMenuS2CPacket;
import dev.selradex.mcaquests.network.ProjectMenuStatus;
import dev.selradex.mcaquests.network.ProjectObjectiveLine;
import dev.selradex.mcaquests.network.QuestNetwork;
import dev.selradex.mcaquests.project.data.ProjectRegistry;
import dev.selradex.mcaquests.project.objective.DonateItemObjective;
import dev.selradex.mcaquests.project.objective.PollingProjectObjective;
import dev.selradex.mcaquests.project.objective.ProjectKillObjective;
import dev.selradex.mcaquests.project.objective.ProjectObjective;
import dev.selradex.mcaquests.project.objective.ProjectObjectiveContext;
import dev.selradex.mcaquests.project.objective.ProjectPlaceBlockObjective;
import dev.selradex.mcaquests.project.objective.ProjectTalkObjective;
import dev.selradex.mcaquests.project.objective.TownsteadEventProjectObjective;
import dev.selradex.mcaquests.project.scope.ScopeGeometry;
import dev.selradex.mcaquests.project.scope.ScopeIdentity;
import dev.selradex.mcaquests.project.state.ProjectSavedData;
import dev.selradex.mcaquests.project.state.ProjectState;
import dev.selradex.mcaquests.project.state.SharedObjectiveProgress;
import dev.selradex.mcaquests.quest.TownsteadFeatureGates;
import dev.selradex.mcaquests.quest.townstead.TownsteadEventFact;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.network.PacketDistributor;

/**
 * Runs village projects: sponsors put them to players, shared objectives take credit from what
 * players and villagers do in the village, phases advance when all their objectives are met, and a
 * finished project earns standing with the village. The copies live in {@link ProjectSavedData}.
 */
public final class ProjectManager {

    /** Where an event that may count for a project happened. */
    public record EventSite(ServerLevel level, ProjectState state, BlockPos pos) {
    }

    /** Ticks between two polls of the polling objectives; the stock hold counts whole seconds. */
    public static final int POLL_INTERVAL = 20;
    /**
     * Extra blocks beyond the village area within which a villager without a home still counts for
     * talk objectives.
     */
    private static final int TALK_MARGIN = 16;
    /**
     * Squared distance, so a sponsor must be within 8 blocks of the player for a menu action to be
     * honoured.
     */
    private static final double SPONSOR_REACH_SQR = 8 * 8;

    /** Work on one open objective of a live copy; true when it changed the progress. */
    private interface ObjectiveWork {
        /**
         * Implementations update the progress themselves and must return true only when they did,
         * because credit uses the result to decide whether to save, advance and resync.
         */
        boolean apply(ServerLevel level, ProjectDefinition def, ProjectState state, ProjectObjective objective,
                      SharedObjectiveProgress progress);
    }

    private ProjectManager() {
    }

    /** The unfinished projects the player takes part in. */
    public static List<ProjectState> participating(ServerPlayer player) {
        // A player with no server yields an empty list.
        MinecraftServer server = player.m_20194_();
        if (server == null) return List.of();
        UUID id = player.m_20148_();
        return ProjectSavedData.get(server).states().stream()
                .filter(state -> !state.isComplete() && state.participants().contains(id)).toList();
    }

    @Nullable
    public static ServerLevel levelOf(MinecraftServer server, ProjectState state) {
        // Looks up the anchor dimension as a level key; the result is null when that level is not
        // loaded, and callers treat that copy as paused.
        return server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, state.anchorDimension()));
    }

    /** Whether the project's village no longer exists in its loaded level. */
    public static boolean villageGone(MinecraftServer server, ProjectState state) {
        ServerLevel level = levelOf(server, state);
        // False when the level is unloaded or the copy has no village id, so a village counts as
        // gone only when a loaded level reports no centre for it.
        return level != null && state.villageId().isPresent()
                && McaCompat.villageCenter(level, state.villageId().getAsInt()).isEmpty();
    }

    /** How much one player may add to the objective; 0 for no limit. */
    public static int contributionCap(ProjectObjective objective) {
        return objective.perPlayerCap();
    }

    /** The first sponsor villager loaded in the project's level, or null. */
    @Nullable
    public static Entity resolveSponsor(MinecraftServer server, ProjectState state) {
        ServerLevel level = levelOf(server, state);
        if (level == null) return null;
        // Sponsors are stored by UUID; only entities found in this level that pass the alive check
        // qualify, and the first in stream order wins.
        return state.sponsors().stream().map(level::m_8791_).filter(e -> e != null && e.m_6084_())
                .findFirst().orElse(null);
    }

    /** How far outside the village area a villager without a home may stand and still count. */
    public static int talkMargin() {
        return TALK_MARGIN;
    }

    /** A villager counts when it lives in the project's village; a homeless one when it stands near it. */
    public static boolean talkCounts(ProjectState state, OptionalInt villageId, EventSite site) {
        // With a home village, the ids must match whatever the villager's position; without one,
        // the villager's position must lie in the scope widened by TALK_MARGIN.
        return villageId.isPresent() ? villageId.equals(state.villageId())
                : inScopeAt(site.level(), state, site.pos(), TALK_MARGIN);
    }

    public static ScopeGeometry geometry(ServerLevel level, ProjectState state, int margin) {
        // A copy whose definition is missing falls back to a radius of 48, the same default the
        // definition codec uses.
        int radius = ProjectRegistry.get(state.projectId()).map(ProjectDefinition::radius).orElse(48);
        Optional<BlockPos> centre = state.villageId().isPresent()
                ? McaCompat.villageCenter(level, state.villageId().getAsInt()) : Optional.empty();
        // The live village centre is preferred and the stored anchor is the fallback; the last
        // argument records whether the centre came from the village.
        return new ScopeGeometry(centre.orElse(state.scope().anchor()), radius, margin, centre.isPresent());
    }

    public static boolean inScopeAt(ServerLevel level, ProjectState state, BlockPos pos, int margin) {
        // The dimension is checked first, so a position in another dimension never reaches the
        // geometry test.
        return level.m_46472_().m_135782_().equals(state.anchorDimension())
                && geometry(level, state, margin).contains(pos);
    }

    /** The scope of a village: identity {@code "<dimension>#<villageId>"}, anchored at its centre. */
    public static ScopeIdentity scopeOf(ServerLevel level, int villageId) {
        ResourceLocation dimension = level.m_46472_().m_135782_();
        // Example: village 3 in minecraft:overworld gives the identity minecraft:overworld#3; when
        // its centre is unknown, the anchor falls back to BlockPos.f_121853_.
        return new ScopeIdentity(dimension + "#" + villageId, OptionalInt.of(villageId), dimension,
                McaCompat.villageCenter(level, villageId).orElse(BlockPos.f_121853_));
    }

    /** The projects a villager sponsors: those naming its profession, when it has a home village, and not gated off. */
    public static List<ProjectDefinition> sponsoredBy(Entity villager) {
        Optional<ResourceLocation> profession = McaCompat.getProfessionId(villager);
        // All conditions must hold; a villager that is not an MCA villager, or has no profession
        // or no home village, sponsors nothing.
        if (!McaCompat.isMcaVillager(villager) || profession.isEmpty()
                || McaCompat.getHomeVillageId(villager).isEmpty()) return List.of();
        // A project is left out when TownsteadFeatureGates reports a blocker for it.
        return ProjectRegistry.all().stream().filter(def -> def.sponsor().equals(profession.get())
                && TownsteadFeatureGates.forProject(def).isEmpty()).toList();
    }

    /** A sponsor shows the player its projects, to join or donate to; false when it sponsors nothing. */
    public static boolean interactSponsor(ServerPlayer player, Entity villager) {
        List<ProjectDefinition> sponsored = sponsoredBy(villager);
        // Returns false before touching any state, leaving the interaction to other handlers.
        if (sponsored.isEmpty() || !(villager.m_9236_() instanceof ServerLevel level)) return false;
        MinecraftServer server = level.getServer();
        ProjectSavedData data = ProjectSavedData.get(server);
        ScopeIdentity scope = scopeOf(level, McaCompat.getHomeVillageId(villager).getAsInt());
        List<ProjectMenuS2CPacket.Card> cards = new ArrayList<>();
        for (ProjectDefinition def : sponsored) {
            // Copies are keyed by project id and village identity, so a village holds at most one
            // copy of each project.
            ProjectState state = data.state(new ProjectState.Key(def.id(), scope.identity()).asString());
            if (state == null) {
                state = new ProjectState(def.id(), scope);
                // A new copy enters phase 0 before it is stored, so its progress slots and
                // fingerprints exist from the start.
                enterPhase(server, state, def, 0);
                data.add(state);
            }
            // Each villager that opens this menu is added to the copy's sponsors, which later lets
            // act find any of them nearby.
            state.sponsors().add(villager.m_20148_());
            // The card's last value is true only for an unfinished copy whose current phase has a
            // donation objective.
            cards.add(new ProjectMenuS2CPacket.Card(menuStatus(state, player), card(server, state, player),
                    !state.isComplete() && def.phase(state.currentPhase()).objectives().stream().anyMatch(DonateItemObjective.class::isInstance)));
        }
        // Marked dirty on every call, since the sponsor list may have grown even for existing
        // copies.
        data.setDirty();
        QuestNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ProjectMenuS2CPacket(
                villager.m_20148_(), McaCompat.getVillagerDisplayName(villager), cards));
        return true;
    }

    /** A project menu's request, honoured next to one of the copy's sponsors, who shows the menu again. */
    public static void act(ServerPlayer player, String instanceKey, ProjectActionC2SPacket.Action action) {
        MinecraftServer server = player.m_20194_();
        ProjectState state = ProjectSavedData.get(server).state(instanceKey);
        ProjectDefinition def = state == null ? null : ProjectRegistry.get(state.projectId()).orElse(null);
        // A missing copy, a missing definition or no sponsor within reach each end the request
        // with nothing done.
        Optional<Entity> sponsor = def == null ? Optional.empty() : nearSponsor(player, state);
        if (sponsor.isEmpty()) return;
        if (action == ProjectActionC2SPacket.Action.JOIN) join(player, state, def);
        else donate(player, state);
        // Reopens the menu through the sponsor that was found, so the player sees the updated
        // statuses.
        interactSponsor(player, sponsor.get());
    }

    /** Adds the player to the copy; a finished repeatable copy starts over first. */
    public static boolean join(ServerPlayer player, ProjectState state, ProjectDefinition def) {
        MinecraftServer server = player.m_20194_();
        if (state.isComplete()) {
            // A finished copy that is not repeatable refuses the join.
            if (!def.repeatable()) return false;
            // The restart and the re-entry into phase 0 happen before the player is added, so the
            // new run begins at the first phase.
            state.restart();
            enterPhase(server, state, def, 0);
        }
        // When add reports the player was already taking part, the call ends without saving,
        // posting an event or sending the log.
        if (!state.participants().add(player.m_20148_())) return false;
        ProjectSavedData.get(server).setDirty();
        MinecraftForge.EVENT_BUS.post(new ProjectEvent.Joined(state, def, player));
        sendLog(player);
        return true;
    }

    /** Hands over what the copy's donations still need from the player's inventory; the amount given. */
    public static int donate(ServerPlayer player, ProjectState state) {
        // A one-element array, because the lambda cannot assign a captured local; it sums what is
        // taken across all donation objectives of the copy.
        int[] given = {0};
        credit(player.m_20194_(), List.of(state), null, (level, def, s, objective, progress) -> {
            // Non-participants give nothing, even though the menu route can reach this point.
            if (!(objective instanceof DonateItemObjective donation) || !s.participants().contains(player.m_20148_())) {
                return false;
            }
            // Example: required 64, count 50, cap 10 with 4 already given; want = min(14, 6) = 6.
            int want = Math.min(donation.requiredFor(progress) - progress.count(), allowance(objective, progress, player));
            Inventory inventory = player.m_150109_();
            int taken = 0;
            // Slots are scanned in order and matching stacks are shrunk in place until want is
            // reached; with want 6, a stack of 5 followed by a stack of 3 gives 5 and then 1.
            for (int slot = 0; slot < inventory.getContainerSize() && taken < want; slot++) {
                ItemStack stack = inventory.getItem(slot);
                if (!donation.target().matches(stack)) continue;
                int n = Math.min(stack.m_41613_(), want - taken);
                stack.shrink(n);
                taken += n;
            }
            given[0] += taken;
            // When nothing is taken, contribute returns false, so an empty-handed donation causes
            // no save or resync.
            return contribute(player, s, progress, taken);
        });
        return given[0];
    }

    /** Blocks the player placed and that stayed in place this tick, in the player's level. */
    public static void onProjectPlacements(ServerPlayer player, List<PlacementEvidence.Placed> placed) {
        // Only copies the player takes part in, and whose level is the player's own level, are
        // credited.
        credit(player.m_20194_(), participating(player), player.m_284548_(), (level, def, state, objective, progress) -> {
            if (!(objective instanceof ProjectPlaceBlockObjective place)) return false;
            boolean changed = false;
            for (PlacementEvidence.Placed block : placed) {
                // Each position counts once per objective through hasPlaced. The satisfied and
                // allowance checks are repeated for each block because any contribution can end
                // either.
                if (!place.isSatisfied(progress) && place.matches(block.state()) && !progress.hasPlaced(block.pos())
                        && allowance(place, progress, player) > 0
                        && inScopeAt(level, state, block.pos(), place.borderMargin())) {
                    // The position is marked before contributing, so a second report of the same
                    // block in the list is ignored.
                    progress.markPlaced(block.pos());
                    changed |= contribute(player, state, progress, 1);
                }
            }
            return changed;
        });
    }

    /** The player defeated {@code victim}. */
    public static void onKill(ServerPlayer player, Entity victim) {
        if (!(victim.m_9236_() instanceof ServerLevel at)) return;
        // The scope test uses the victim's level and position, not the player's, and each matching
        // kill credits one.
        credit(player.m_20194_(), participating(player), at, (level, def, state, objective, progress) ->
                objective instanceof ProjectKillObjective kill && kill.matches(victim)
                        && allowance(kill, progress, player) > 0
                        && inScopeAt(level, state, victim.m_20183_(), kill.borderMargin())
                        && contribute(player, state, progress, 1));
    }

    /** The player talked to {@code villager}; each villager counts once per objective. */
    public static void onTalk(ServerPlayer player, Entity villager) {
        // Only MCA villagers standing in a server level can count.
        if (!McaCompat.isMcaVillager(villager) || !(villager.m_9236_() instanceof ServerLevel at)) return;
        ResourceLocation profession = McaCompat.getProfessionId(villager).orElse(null);
        OptionalInt home = McaCompat.getHomeVillageId(villager);
        credit(player.m_20194_(), participating(player), at, (level, def, state, objective, progress) -> {
            // A null profession is passed to the objective to match. A villager already talked to
            // for this objective is skipped, so each villager counts once per objective.
            if (!(objective instanceof ProjectTalkObjective talk) || !talk.matches(profession)
                    || progress.hasTalkedTo(villager.m_20148_()) || allowance(talk, progress, player) <= 0
                    || !talkCounts(state, home, new EventSite(level, state, villager.m_20183_()))) return false;
            progress.markTalked(villager.m_20148_());
            return contribute(player, state, progress, 1);
        });
    }

    /** A Townstead occurrence, offered to the event objectives of every running project. */
    public static void creditTownsteadEvent(MinecraftServer server, TownsteadEventFact fact) {
        // Offered to every unfinished copy whatever its participants; the objective decides
        // whether the fact counts and updates progress itself.
        credit(server, running(server), null, (level, def, state, objective, progress) ->
                objective instanceof TownsteadEventProjectObjective townstead && townstead.isAvailable(level, state)
                        && townstead.onTownsteadEvent(server, def, state, progress, fact));
    }

    /** Polls the polling objectives of every running project, every {@link #POLL_INTERVAL} ticks. */
    public static void tick(MinecraftServer server) {
        // Example: with an interval of 20, server tick counts 0, 20 and 40 poll, and every other
        // tick returns at once.
        if (server.m_129921_() % POLL_INTERVAL != 0) return;
        credit(server, running(server), null, (level, def, state, objective, progress) -> {
            if (!(objective instanceof PollingProjectObjective polling) || !polling.isAvailable(level, state)) {
                return false;
            }
            boolean changed = polling.poll(server, level, def, state, progress);
            // A pending objective may resolve in the same pass, and its change is or-ed with the
            // poll's result.
            if (polling.isPending(state, progress)) {
                changed |= polling.resolvePending(server, level, def, state, progress);
            }
            return changed;
        });
    }

    /** Sends the player the cards of the projects they take part in. */
    public static void sendLog(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        // Finished copies are not in participating, so they drop off the player's log.
        List<ProjectLogEntry> entries = participating(player).stream().map(state -> card(server, state, player)).toList();
        QuestNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ProjectLogS2CPacket(entries));
    }

    /** The project's card as {@code viewer} sees it. */
    public static ProjectLogEntry card(MinecraftServer server, ProjectState state, @Nullable ServerPlayer viewer) {
        ProjectDefinition def = ProjectRegistry.get(state.projectId()).orElse(null);
        ServerLevel level = levelOf(server, state);
        // The scope falls back to the generic this-village text when the level is unloaded, the
        // copy has no village, or the village has no name.
        Component scope = level != null && state.villageId().isPresent()
                ? McaCompat.villageName(level, state.villageId().getAsInt()).<Component>map(Component::m_237113_)
                .orElseGet(() -> Component.m_237115_("mcaquests.project.help.this_village"))
                : Component.m_237115_("mcaquests.project.help.this_village");
        // A missing definition, a finished copy or a drifted phase gives a card with no objective
        // lines, and the reason text also serves as the phase label.
        if (def == null || state.isComplete() || ProjectDrift.drifted(state, def)) {
            Optional<UnavailableContent.Entry> withheld = UnavailableContent.get(UnavailableContent.Kind.PROJECT, state.projectId());
            // For a missing definition, UnavailableContent can supply the reason and title;
            // otherwise a generic reason and the raw project id are shown.
            Component why = def == null ? withheld.map(entry -> entry.why().reason())
                    .orElseGet(() -> Component.m_237115_("mcaquests.guide.paused.definition_missing"))
                    : Component.m_237115_(state.isComplete() ? "mcaquests.project.complete" : "mcaquests.project.paused.definition_changed");
            return new ProjectLogEntry(state.key().asString(), state.projectId(), def == null ? withheld.map(UnavailableContent.Entry::title)
                    .orElse(Component.m_237113_(state.projectId().toString())) : def.displayTitle(),
                    why, scope, state.isComplete() ? Optional.empty() : Optional.of(why), List.of());
        }
        int phase = state.currentPhase();
        List<ProjectObjective> objectives = def.phase(phase).objectives();
        List<ProjectObjectiveLine> lines = new ArrayList<>();
        // Bounded by both sizes, so a copy with fewer progress slots than objectives shows only
        // the lines it has data for.
        for (int i = 0; i < Math.min(objectives.size(), state.progressCount()); i++) {
            ProjectObjective objective = objectives.get(i);
            SharedObjectiveProgress progress = state.progress(i);
            // Without a viewer, the personal contribution shows as 0.
            lines.add(new ProjectObjectiveLine(objective.describe(), objective.current(progress),
                    objective.requiredFor(progress), viewer == null ? 0 : progress.contributionOf(viewer.m_20148_()),
                    objective.status(new ProjectObjectiveContext(server, level, def, state, phase, i, progress, viewer))));
        }
        // Pause reasons are checked in this order: village gone, level unloaded, then a Townstead
        // feature gate; empty means the project runs.
        Optional<Component> paused = villageGone(server, state)
                ? Optional.of(Component.m_237115_("mcaquests.project.paused.village_gone"))
                : level == null ? Optional.of(Component.m_237115_("mcaquests.guide.project.dimension_unloaded"))
                : TownsteadFeatureGates.forProject(def).map(TownsteadFeatureAvailability.Blocker::reason);
        return new ProjectLogEntry(state.key().asString(), state.projectId(), def.displayTitle(),
                def.phase(phase).label(phase), scope, paused, lines);
    }

    private static ProjectMenuStatus menuStatus(ProjectState state, ServerPlayer player) {
        // Completion takes precedence over membership, so a participant of a finished copy sees
        // COMPLETE.
        return state.isComplete() ? ProjectMenuStatus.COMPLETE
                : state.participants().contains(player.m_20148_()) ? ProjectMenuStatus.IN_PROGRESS
                : ProjectMenuStatus.OFFER;
    }

    private static List<ProjectState> running(MinecraftServer server) {
        return ProjectSavedData.get(server).states().stream().filter(state -> !state.isComplete()).toList();
    }

    private static Optional<Entity> nearSponsor(ServerPlayer player, ProjectState state) {
        ServerLevel level = player.m_284548_();
        // Sponsors are looked up in the player's level, so one in another dimension is not found.
        return state.sponsors().stream().map(level::m_8791_)
                .filter(e -> e != null && e.m_20280_(player) <= SPONSOR_REACH_SQR).findFirst();
    }

    /** What the player may still add to the objective under its per-player cap. */
    private static int allowance(ProjectObjective objective, SharedObjectiveProgress progress, ServerPlayer player) {
        int cap = contributionCap(objective);
        // Example: with a cap of 10, a player who gave 7 may add 3 and one who gave 12 may add 0;
        // a cap of 0 gives Integer.MAX_VALUE.
        return cap > 0 ? Math.max(0, cap - progress.contributionOf(player.m_20148_())) : Integer.MAX_VALUE;
    }

    /** Credits {@code amount} to the player's share and their standing with the village; false for 0. */
    private static boolean contribute(ServerPlayer player, ProjectState state, SharedObjectiveProgress progress,
                                      int amount) {
        if (amount <= 0) return false;
        progress.contribute(player.m_20148_(), amount);
        // Standing rises by the same amount as the contribution, under the copy's village
        // identity.
        ProjectSavedData.get(player.m_20194_()).addStanding(player.m_20148_(), state.scope().identity(), amount);
        return true;
    }

    /**
     * Runs {@code work} on the open objectives of each live copy (in level {@code only} when given),
     * then advances and syncs the copies it changed. Paused copies take no credit.
     */
    private static void credit(MinecraftServer server, List<ProjectState> states, @Nullable ServerLevel only,
                               ObjectiveWork work) {
        for (ProjectState state : states) {
            ProjectDefinition def = ProjectRegistry.get(state.projectId()).orElse(null);
            ServerLevel level = levelOf(server, state);
            // These skip conditions mirror the pause reasons the card shows, so a paused copy
            // takes no credit and does not change.
            if (state.isComplete() || def == null || level == null || (only != null && level != only)
                    || ProjectDrift.drifted(state, def) || villageGone(server, state)) continue;
            ProjectPhase phase = def.phase(state.currentPhase());
            List<ProjectObjective> objectives = phase.objectives();
            // When the copy has fewer progress slots than the phase has objectives, adopt is
            // called with the objective count and the current fingerprints before the loop reads
            // progress(i).
            if (state.progressCount() < objectives.size()) state.adopt(objectives.size(), ProjectDrift.fingerprints(phase));
            boolean changed = false;
            for (int i = 0; i < objectives.size(); i++) {
                // Work only sees objectives that are not yet satisfied.
                if (!objectives.get(i).isSatisfied(state.progress(i))
                        && work.apply(level, def, state, objectives.get(i), state.progress(i))) changed = true;
            }
            // changed runs once per copy, after every objective, so its phase check sees all of
            // this pass's updates.
            if (changed) changed(server, state, def);
        }
    }

    /** Saves the change, advances the phase when all its objectives are met, and tells the participants. */
    private static void changed(MinecraftServer server, ProjectState state, ProjectDefinition def) {
        ProjectSavedData data = ProjectSavedData.get(server);
        data.setDirty();
        List<ProjectObjective> objectives = def.phase(state.currentPhase()).objectives();
        boolean met = true;
        // The non-short-circuit and-assignment checks every objective; met stays true only when
        // all are satisfied.
        for (int i = 0; i < objectives.size(); i++) met &= objectives.get(i).isSatisfied(state.progress(i));
        Component news = null;
        // Example: with 3 phases, a met phase 1 moves the copy to phase 2, and a met phase 2
        // completes the project.
        if (met && state.currentPhase() + 1 < def.phaseCount()) {
            int finished = state.currentPhase();
            enterPhase(server, state, def, finished + 1);
            MinecraftForge.EVENT_BUS.post(new ProjectEvent.PhaseAdvanced(state, def, finished));
            news = Component.m_237110_("mcaquests.project.phase_complete", def.displayTitle(),
                    def.phase(finished + 1).label(finished + 1));
        } else if (met) {
            // Completion adds the definition's reputation to the village once, and the same amount
            // as standing to each participant, on top of the standing earned through
            // contributions.
            state.complete();
            String identity = state.scope().identity();
            data.addReputation(identity, def.reputation());
            state.participants().forEach(player -> data.addStanding(player, identity, def.reputation()));
            MinecraftForge.EVENT_BUS.post(new ProjectEvent.Completed(state, def));
            news = Component.m_237110_("mcaquests.project.completed", def.displayTitle());
        }
        for (UUID id : state.participants()) {
            // Offline participants are skipped here; the login hook sends them the log when they
            // next join.
            ServerPlayer player = server.m_6846_().m_11259_(id);
            if (player == null) continue;
            if (news != null) player.m_213846_(news);
            sendLog(player);
        }
    }

    private static void enterPhase(MinecraftServer server, ProjectState state, ProjectDefinition def, int index) {
        ProjectPhase phase = def.phase(index);
        // The state records the phase index, the number of progress slots and the fingerprints
        // that drift checks compare against later.
        state.enterPhase(index, phase.objectives().size(), ProjectDrift.fingerprints(phase));
        ServerLevel level = levelOf(server, state);
        // Without a loaded level, the polling objectives are not told about the new phase.
        if (level == null) return;
        for (int i = 0; i < phase.objectives().size(); i++) {
            if (phase.objectives().get(i) instanceof PollingProjectObjective polling) {
                polling.onPhaseEntered(server, level, def, state, i, state.progress(i));
            }
        }
    }
}
