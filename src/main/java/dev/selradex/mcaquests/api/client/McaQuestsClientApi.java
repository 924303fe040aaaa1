/*
 * Exposes the client's quest, archive and project data to other mods as view records, and sends
 * track requests to the server. Every read goes through refresh, which compares the current
 * revision token by identity with the one the cached lists were built for and rebuilds all three
 * lists only when it differs. The cached lists and token are static state shared by all readers,
 * and refresh is synchronized so one rebuild runs at a time. Commands report their outcome as
 * ClientActionResult values.
 */
package dev.selradex.mcaquests.api.client;

import dev.selradex.mcaquests.client.ClientJournalData;
import dev.selradex.mcaquests.client.ClientProjectData;
import dev.selradex.mcaquests.client.ClientQuestData;
import dev.selradex.mcaquests.client.ClientRevision;
import dev.selradex.mcaquests.client.QuestLogScreen;
import dev.selradex.mcaquests.network.CardObjective;
import dev.selradex.mcaquests.network.JournalArchiveEntry;
import dev.selradex.mcaquests.network.ProjectObjectiveLine;
import dev.selradex.mcaquests.network.QuestNetwork;
import dev.selradex.mcaquests.network.QuestTrackC2SPacket;
import dev.selradex.mcaquests.project.ProjectLogEntry;
import dev.selradex.mcaquests.quest.QuestLogEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * UI-safe read model and narrow commands for another mod's player interface. The views are
 * rebuilt only when the client revision token changes.
 */
public final class McaQuestsClientApi {
    public static final int VERSION = 1;

    /**
     * Revision token the cached lists were built for, compared by identity in refresh; starts
     * null.
     */
    private static Object cachedFor;
    /**
     * Cached view lists, replaced wholesale on each rebuild and empty until the first one.
     */
    private static List<ClientQuestView> quests = List.of();
    private static List<ClientArchiveView> archive = List.of();
    private static List<ClientProjectView> projects = List.of();

    private McaQuestsClientApi() {
    }

    /**
     * Callers can compare this token by identity between calls to tell whether the views may have
     * changed.
     */
    public static Object revision() {
        return ClientRevision.token();
    }

    public static long revisionNumber() {
        return ClientRevision.number();
    }

    /**
     * Checks the same player field that openQuestLog tests before refusing with the not-in-world
     * message.
     */
    public static boolean available() {
        return Minecraft.m_91087_().f_91074_ != null;
    }

    /**
     * Each read calls refresh first, so the list matches the current revision; lists built by
     * Stream.toList are unmodifiable.
     */
    public static List<ClientQuestView> activeQuests() {
        refresh();
        return quests;
    }

    public static List<ClientArchiveView> archive() {
        refresh();
        return archive;
    }

    public static List<ClientProjectView> projects() {
        refresh();
        return projects;
    }

    /**
     * First tracked quest in list order, or empty when none is tracked.
     */
    public static Optional<ClientQuestView> tracked() {
        return activeQuests().stream().filter(ClientQuestView::tracked).findFirst();
    }

    public static Optional<ClientQuestView> quest(String instanceKey) {
        return activeQuests().stream().filter(view -> view.instanceKey().equals(instanceKey)).findFirst();
    }

    /** Asks the server to track the quest with the given instance key. */
    public static ClientActionResult track(String instanceKey) {
        // Resolves the key against the raw client quest data, not the cached views; an unknown or
        // null key is refused before anything is sent.
        Optional<QuestLogEntry> entry = entry(instanceKey);
        if (entry.isEmpty()) {
            return ClientActionResult.refused(Component.m_237115_("mcaquests.client_api.unknown_quest"));
        }
        // The request names the quest by giver UUID and quest id; ok only means the request was
        // sent, since no server reply is awaited.
        send(QuestTrackC2SPacket.of(entry.get().villagerUuid(), entry.get().questId()));
        return ClientActionResult.ok(Component.m_237110_("mcaquests.client_api.tracking",
                entry.get().title()));
    }

    /**
     * Reports ok without checking whether anything was tracked.
     */
    public static ClientActionResult untrack() {
        send(QuestTrackC2SPacket.none());
        return ClientActionResult.ok(Component.m_237115_("mcaquests.client_api.untracked"));
    }

    /**
     * Refuses when no client player exists; otherwise opens the log, passing the screen shown now
     * and the key to focus, which may be null.
     */
    public static ClientActionResult openQuestLog(@Nullable String instanceKey) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) {
            return ClientActionResult.refused(Component.m_237115_("mcaquests.client_api.not_in_world"));
        }
        minecraft.m_91152_(new QuestLogScreen(minecraft.f_91080_, instanceKey));
        return ClientActionResult.ok(Component.m_237115_("mcaquests.client_api.opened"));
    }

    /**
     * A null key short-circuits to empty; otherwise the first entry with an equal instance key.
     */
    private static Optional<QuestLogEntry> entry(String instanceKey) {
        if (instanceKey == null) {
            return Optional.empty();
        }
        return ClientQuestData.active().stream()
                .filter(entry -> entry.instanceKey().equals(instanceKey))
                .findFirst();
    }

    private static void send(QuestTrackC2SPacket packet) {
        QuestNetwork.CHANNEL.sendToServer(packet);
    }

    /**
     * A different token object triggers a rebuild even if equal in value. The token is stored only
     * after all three lists are rebuilt, so an exception while mapping keeps the old token and the
     * next read retries.
     */
    private static synchronized void refresh() {
        Object token = ClientRevision.token();
        if (token == cachedFor) {
            return;
        }
        quests = ClientQuestData.active().stream().map(McaQuestsClientApi::quest).toList();
        archive = ClientJournalData.archive().stream().map(McaQuestsClientApi::archiveLine).toList();
        projects = ClientProjectData.projects().stream().map(McaQuestsClientApi::project).toList();
        cachedFor = token;
    }

    private static ClientQuestView quest(QuestLogEntry entry) {
        List<ClientObjectiveView> objectives = new ArrayList<>(entry.objectives().size());
        boolean lost = false;
        for (CardObjective objective : entry.objectives()) {
            // Any card state other than DONE, UNAVAILABLE or LOST becomes PENDING.
            ClientObjectiveView.Status status = switch (objective.state()) {
                case DONE -> ClientObjectiveView.Status.DONE;
                case UNAVAILABLE -> ClientObjectiveView.Status.UNAVAILABLE;
                case LOST -> ClientObjectiveView.Status.LOST;
                default -> ClientObjectiveView.Status.PENDING;
            };
            // Remembers whether any objective is LOST, for the quest state below.
            lost |= status == ClientObjectiveView.Status.LOST;
            // The view's carried field is filled from the objective's available count.
            objectives.add(new ClientObjectiveView(
                    objective.text(), objective.current(), objective.required(), status,
                    objective.icon(), handover(objective.delivery()),
                    objective.delivered(), objective.available(), objective.reason()));
        }
        // Precedence: suspended beats ready, ready beats a lost target, else ACTIVE; a suspended
        // quest with a LOST objective is SUSPENDED.
        ClientQuestView.State state = entry.suspended() ? ClientQuestView.State.SUSPENDED
                : entry.ready() ? ClientQuestView.State.READY
                : lost ? ClientQuestView.State.TARGET_LOST : ClientQuestView.State.ACTIVE;
        // Help is the entry's notes followed by its extra context lines.
        List<Component> help = new ArrayList<>(entry.notes());
        help.addAll(entry.townsteadContext());
        // The suspension reason is passed only while suspended, so a reason left on an unsuspended
        // entry is hidden.
        return new ClientQuestView(
                entry.instanceKey(), entry.questId(), entry.villagerUuid(), entry.title(),
                entry.description(), entry.giverName(), entry.chainLabel(), state,
                entry.suspended() ? entry.suspensionReason() : Optional.empty(),
                entry.deadlineGameTime(), help, objectives, entry.rewards(), entry.tracked());
    }

    /**
     * Blocked modes become the ELSEWHERE values and SETTLED becomes DELIVERED; any unlisted mode
     * becomes NONE.
     */
    private static ClientObjectiveView.Handover handover(CardObjective.Delivery delivery) {
        return switch (delivery) {
            case DELIVER_HERE -> ClientObjectiveView.Handover.DELIVER_HERE;
            case DELIVER_BLOCKED -> ClientObjectiveView.Handover.DELIVER_ELSEWHERE;
            case SHOW_HERE -> ClientObjectiveView.Handover.SHOW_HERE;
            case SHOW_BLOCKED -> ClientObjectiveView.Handover.SHOW_ELSEWHERE;
            case SETTLED -> ClientObjectiveView.Handover.DELIVERED;
            case SHOWN -> ClientObjectiveView.Handover.SHOWN;
            default -> ClientObjectiveView.Handover.NONE;
        };
    }

    /**
     * Uses the quest id's string form as the archive key.
     */
    private static ClientArchiveView archiveLine(JournalArchiveEntry entry) {
        return new ClientArchiveView(
                entry.questId().toString(), entry.questId(), entry.questTitle(), entry.count());
    }

    /**
     * Each status enum name is lower-cased with the root locale so the string doesn't vary with
     * the user's locale; a constant named DONE becomes done.
     */
    private static ClientProjectView project(ProjectLogEntry entry) {
        List<ClientProjectView.Line> lines = new ArrayList<>(entry.objectives().size());
        for (ProjectObjectiveLine line : entry.objectives()) {
            lines.add(new ClientProjectView.Line(
                    line.label(), line.sharedCurrent(), line.required(),
                    line.yourContribution(), line.status().name().toLowerCase(Locale.ROOT)));
        }
        return new ClientProjectView(
                entry.instanceKey(), entry.projectId(), entry.title(), entry.phaseLabel(),
                entry.scopeLabel(), entry.pausedReason(), lines);
    }
}
