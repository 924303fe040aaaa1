/*
 * Routes events from Townstead's v1 API into TownsteadEventCredit. listen registers one forward
 * method with the API. Each event record is matched by its concrete type, and its fields are
 * unpacked into the matching credit call along with the running server. An event that arrives
 * while no server runs, or whose type is none of the three handled, is dropped.
 */
package dev.selradex.mcaquests.compat.townstead.v1;

import com.aetherianartificer.townstead.api.v1.TownsteadApiV1;
import com.aetherianartificer.townstead.api.v1.event.ConversationHeldEvent;
import com.aetherianartificer.townstead.api.v1.event.HangoutEndedEvent;
import com.aetherianartificer.townstead.api.v1.event.WorkCompletedEvent;

import dev.selradex.mcaquests.event.TownsteadEventCredit;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Hands Townstead's v1 events to {@link TownsteadEventCredit} while a server runs. */
public final class ApiEvents {
    /**
     * A single stored listener, so every call to listen hands the API the same object.
     */
    private static final Consumer<Record> LISTENER = ApiEvents::forward;

    private ApiEvents() {}

    /** Subscribes once to the installed API's events; TownsteadEventCredit drops them while no bridge grants them. */
    public static void listen() {
        TownsteadApiV1.listen(LISTENER);
    }

    private static void forward(Record event) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no running server there is no one to credit, so the event is dropped.
        if (server == null) return;
        if (event instanceof WorkCompletedEvent e) {
            TownsteadEventCredit.workCompleted(server, e.villager(), e.villager().m_20148_(), e.professionId(),
                    e.workKey(), e.object(), e.magnitude());
        } else if (event instanceof HangoutEndedEvent e) {
            // The event's visitor entity may be null and is wrapped in an Optional. The visit's
            // own visitor field is passed separately, next to a view built by ApiReads.
            TownsteadEventCredit.hangoutEnded(server, Optional.ofNullable(e.visitor()), e.visit().visitor(),
                    ApiReads.visitView(e.visit()), e.success());
        } else if (event instanceof ConversationHeldEvent e) {
            TownsteadEventCredit.conversationHeld(server, e.speaker(), e.speaker().m_20148_(), e.listener(),
                    e.listener().m_20148_(), e.topic(), e.outcome());
        }
    }
}
