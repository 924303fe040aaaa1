package dev.selradex.mcaquests.compat;

import dev.selradex.mcaquests.McaQuests;
import dev.selradex.mcaquests.McaQuestsConfig;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Which optional Townstead systems and needs a world has switched off, as
 * reported through the Townstead bridge.
 *
 * <p>A switched-off entry only blocks content when {@code townstead.enabled}
 * is true.
 */
public final class TownsteadFeatureAvailability {

    /** Townstead's system ids. */
    public static final String CAREERS = "careers";
    public static final String WORK = "work";
    public static final String FARMING = "farming";
    public static final String FISHING = "fishing";
    public static final String SHEPHERDING = "shepherding";
    public static final String SHIFTS = "shifts";
    public static final String HANGOUTS = "hangouts";
    public static final String REACTIONS = "reactions";
    public static final String ROOTS = "roots";
    public static final String CHRONICLES = "chronicles";
    public static final String POLITICS = "politics";
    public static final String SPIRIT = "spirit";
    public static final String CALENDAR = "calendar";

    /** Ticks between re-reads of the settings. */
    static final int RECONCILE_TICKS = 20 * 10;

    private record Snapshot(@Nullable MinecraftServer server,
                            TownsteadSettingsView settings,
                            boolean read) {}

    /** Per-server result of the last refresh; replaced wholesale. */
    private static volatile Snapshot current = new Snapshot(null, TownsteadSettingsView.UNKNOWN, false);

    /** Bumped whenever the answers this class gives may have changed. */
    private static final AtomicLong REVISION = new AtomicLong();

    /** Whether the notice about unreported settings has been logged. */
    private static volatile boolean loggedUnknown;

    /** Settings supplied directly by tests; null means read from the bridge. */
    @Nullable
    private static volatile TownsteadSettingsView testSettings;

    private TownsteadFeatureAvailability() {}

    /**
     * Re-read the settings from the bridge.
     *
     * @return whether anything Quests acts on changed
     */
    public static boolean refresh(@Nullable MinecraftServer server) {
        // With no server there is nothing to read. The current snapshot is left as it was and no
        // change is reported.
        if (server == null) return false;

        var bridge = TownsteadBridge.Holder.get();
        // Without READ_SETTINGS the settings count as unread, and the snapshot falls back to
        // UNKNOWN with read false.
        Optional<TownsteadSettingsView> read = bridge.has(TownsteadCapability.READ_SETTINGS)
                ? bridge.settings(server)
                : Optional.empty();

        Snapshot before = current;
        TownsteadSettingsView settings = read.orElse(TownsteadSettingsView.UNKNOWN);
        Snapshot after = new Snapshot(server, settings, read.isPresent());
        // The whole snapshot is swapped in one volatile write, so readers never see a server from
        // one refresh paired with settings from another.
        current = after;

        // Logged at most once per run, because clear() does not reset the flag. It is skipped when
        // the bridge is unavailable, so an absent Townstead stays silent.
        if (read.isEmpty() && bridge.isAvailable() && !loggedUnknown) {
            loggedUnknown = true;
            McaQuests.LOGGER.info(
                    "[MCA: Quests] This Townstead does not report its world settings ({}); every "
                            + "Townstead system is assumed to be on, as before 1.8.2.",
                    bridge.bindingPath());
        }

        // `!=` rather than `equals`: a new server counts as a change even if
        // the settings happen to read the same.
        boolean changed = before.server() != server
                || before.read() != after.read()
                || !before.settings().disabled().equals(settings.disabled())
                || !before.settings().needSwitch().equals(settings.needSwitch());
        if (changed) {
            // Anyone holding an older revision() value can tell that the answers may now differ.
            REVISION.incrementAndGet();
            // Never on the first read for a server.
            if (before.server() == server && !settings.disabled().isEmpty()) {
                McaQuests.LOGGER.info(
                        "[MCA: Quests] Townstead systems switched off in this world: {}. Content needing "
                                + "them is withheld, and anything already under way pauses with its "
                                + "progress kept.",
                        settings.disabled());
            }
        }
        return changed;
    }

    /**
     * Reaction to a settings change: refresh, and if anything changed, refresh
     * open views.
     */
    public static void onSettingsChanged(MinecraftServer server,
                                         Set<String> changedKeys,
                                         Set<String> systemsEnabled,
                                         Set<String> systemsDisabled) {
        // Open views are refreshed only when refresh reports a change. The key sets are used only
        // in the debug log.
        if (!refresh(server)) return;
        McaQuests.LOGGER.debug("[MCA: Quests] Townstead settings changed (on {}, off {}, {} keys)",
                systemsEnabled, systemsDisabled, changedKeys.size());
        CompatLifecycleEvents.refreshOpenViews(server);
    }

    /**
     * Periodic entry point: picks up changes no notification reported.
     */
    public static void reconcile(MinecraftServer server) {
        // Without READ_SETTINGS every refresh would read UNKNOWN, so polling is skipped.
        if (!TownsteadBridge.Holder.get().has(TownsteadCapability.READ_SETTINGS)) return;
        if (!refresh(server)) return;
        CompatLifecycleEvents.refreshOpenViews(server);
    }

    /** Forget everything. */
    public static void clear() {
        // With a null server, settings() answers UNKNOWN and settingsKnown() answers false until
        // the next refresh.
        current = new Snapshot(null, TownsteadSettingsView.UNKNOWN, false);
        REVISION.incrementAndGet();
    }

    public static long revision() {
        return REVISION.get();
    }

    /**
     * Substitute the settings this class answers from. Test-only; null
     * restores reading from the bridge.
     */
    public static void setForTest(@Nullable TownsteadSettingsView settings) {
        testSettings = settings;
        // Swapping the override changes every answer, so it bumps the revision like a real change.
        REVISION.incrementAndGet();
    }

    /**
     * The settings currently in force for the running world.
     *
     * <p>{@link TownsteadSettingsView#UNKNOWN} when there is none for the
     * running server.
     */
    public static TownsteadSettingsView settings() {
        TownsteadSettingsView forced = testSettings;
        // Test settings take precedence over the snapshot, whichever server is running.
        if (forced != null) return forced;
        Snapshot snapshot = current;
        MinecraftServer running = ServerLifecycleHooks.getCurrentServer();
        // A snapshot belongs to one server instance. After that server stops or another starts,
        // its settings are not served. The null check stops an empty snapshot from matching when
        // no server is running.
        return snapshot.server() != null && snapshot.server() == running
                ? snapshot.settings()
                : TownsteadSettingsView.UNKNOWN;
    }

    /** True when the settings were actually read for the running server. */
    public static boolean settingsKnown() {
        if (testSettings != null) return testSettings.known();
        Snapshot snapshot = current;
        return snapshot.read() && snapshot.server() == ServerLifecycleHooks.getCurrentServer();
    }

    /** {@link TownsteadSettingsView#systemEnabled} for the running world. */
    public static boolean systemEnabled(String system) {
        return settings().systemEnabled(system);
    }

    /** {@link TownsteadSettingsView#needEnabled} for the running world. */
    public static boolean needEnabled(String needId) {
        return settings().needEnabled(needId);
    }

    /**
     * The first switched-off system or need among those given, or empty to
     * allow the content. Always empty when Townstead support is disabled.
     */
    public static Optional<Blocker> blocker(Collection<String> systems,
                                                 Collection<String> needs) {
        // With Townstead support off in the config, nothing is withheld, even if the world reports
        // systems off.
        if (!McaQuestsConfig.COMMON.townsteadEnabled.get()) return Optional.empty();
        TownsteadSettingsView settings = settings();
        // Systems are checked before needs, in each collection's iteration order. Only the first
        // switched-off entry is reported.
        for (String system : systems) {
            if (!settings.systemEnabled(system)) {
                return Optional.of(new Blocker(Blocker.Kind.SYSTEM_OFF, system));
            }
        }
        for (String need : needs) {
            if (!settings.needEnabled(need)) {
                return Optional.of(new Blocker(Blocker.Kind.NEED_OFF, need));
            }
        }
        return Optional.empty();
    }

    /** Every system id the current settings report. */
    public static List<String> knownSystems() {
        return settings().systems();
    }

    /**
     * Why content is blocked, as a kind and the id of the switched-off entry.
     */
    public record Blocker(Kind kind, String id) {

        public enum Kind { SYSTEM_OFF, NEED_OFF }

        /** The player-facing reason. */
        public Component reason() {
            return switch (kind) {
                case SYSTEM_OFF -> Component.m_237110_("mcaquests.townstead.paused.system_off",
                        systemName(id));
                case NEED_OFF -> Component.m_237110_("mcaquests.townstead.paused.need_off",
                        needName(id));
            };
        }

        /** A plain-text description. */
        public String describe() {
            // For example, NEED_OFF with id "townstead:thirst" gives "need 'townstead:thirst' is
            // switched off in this world".
            return (kind == Kind.SYSTEM_OFF ? "system '" : "need '") + id + "' is switched off in this world";
        }
    }

    /** The name Townstead's configuration gives a system, falling back to its id. */
    public static Component systemName(String system) {
        // For example, "farming" looks up "townstead.configuration.systems.farming" and shows
        // "farming" if that key has no translation.
        return Component.m_264568_("townstead.configuration.systems." + system, system);
    }

    /** The name of a need, keyed by the path of its id, falling back to that path. */
    public static Component needName(String needId) {
        // For example, "townstead:thirst" gives path "thirst" and key
        // "mcaquests.townstead.need.thirst". An id with no colon is used whole.
        String path = needId.indexOf(':') >= 0 ? needId.substring(needId.indexOf(':') + 1) : needId;
        return Component.m_264568_("mcaquests.townstead.need." + path, path);
    }
}
