// Stand-in for Townstead's v1 API com.aetherianartificer.townstead.api.v1.TownsteadApiV1: the installed API, its facades and its events.
package com.aetherianartificer.townstead.api.v1;

import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

import javax.annotation.Nullable;

/**
 * Townstead's v1 API. {@link #get()} answers the installed instance, empty when Townstead is absent.
 * A launcher or test installs a {@link Host} and fills its facades.
 */
public interface TownsteadApiV1 {
    VillagersApi villagers();

    VillagesApi villages();

    ProfessionsApi professions();

    WorkApi work();

    ChroniclesApi chronicles();

    /** No settings backend unless an implementation overrides this. */
    default SettingsApi settings() {
        return SettingsApi.EMPTY;
    }

    /** No politics backend unless an implementation overrides this. */
    default PoliticsApi politics() {
        return PoliticsApi.EMPTY;
    }

    static Optional<TownsteadApiV1> get() {
        return Optional.ofNullable(Host.installed);
    }

    /** Launcher/test side: installs the API (null uninstalls it). */
    static void install(@Nullable TownsteadApiV1 api) {
        Host.installed = api;
    }

    /** Registers a listener for the records in the event package; adding the same listener twice has no effect. */
    static void listen(Consumer<Record> listener) {
        Host.LISTENERS.add(listener);
    }

    /** Delivers an event record to every listener, as Townstead does when the thing happens. */
    static void post(Record event) {
        Host.LISTENERS.forEach(listener -> listener.accept(event));
    }

    /** The API as a launcher or test plays it: every facade holds the state it answers from. */
    final class Host implements TownsteadApiV1 {
        @Nullable
        private static volatile TownsteadApiV1 installed;
        private static final Set<Consumer<Record>> LISTENERS = new CopyOnWriteArraySet<>();

        public final VillagersApi villagers = new VillagersApi();
        public final VillagesApi villages = new VillagesApi();
        public final ProfessionsApi professions = new ProfessionsApi();
        public final WorkApi work = new WorkApi();
        public final ChroniclesApi chronicles = new ChroniclesApi();
        /** EMPTY until a {@link SettingsApi.Values} is set. */
        public SettingsApi settings = SettingsApi.EMPTY;
        /** EMPTY until a {@link PoliticsApi.Values} is set. */
        public PoliticsApi politics = PoliticsApi.EMPTY;

        @Override
        public VillagersApi villagers() {
            return villagers;
        }

        @Override
        public VillagesApi villages() {
            return villages;
        }

        @Override
        public ProfessionsApi professions() {
            return professions;
        }

        @Override
        public WorkApi work() {
            return work;
        }

        @Override
        public ChroniclesApi chronicles() {
            return chronicles;
        }

        @Override
        public SettingsApi settings() {
            return settings;
        }

        @Override
        public PoliticsApi politics() {
            return politics;
        }
    }
}
