/*
 * Client-facing snapshot of one quest objective: progress counts, status, icon, handover mode and
 * a reason line.
 */
package dev.selradex.mcaquests.api.client;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public record ClientObjectiveView(
        Component text,
        int current,
        int required,
        Status status,
        ItemStack icon,
        Handover handover,
        int delivered,
        int carried,
        Component reason) {
    /**
     * Each null text, status, icon, handover or reason is replaced with a non-null default, so
     * readers need no null checks; status falls back to PENDING and handover to NONE.
     */
    public ClientObjectiveView {
        text = text == null ? Component.m_237119_() : text;
        status = status == null ? Status.PENDING : status;
        icon = icon == null ? ItemStack.f_41583_ : icon;
        handover = handover == null ? Handover.NONE : handover;
        reason = reason == null ? Component.m_237119_() : reason;
    }

    public enum Status { PENDING, DONE, UNAVAILABLE, LOST }

    public enum Handover {
        NONE,
        DELIVER_HERE,
        DELIVER_ELSEWHERE,
        SHOW_HERE,
        SHOW_ELSEWHERE,
        DELIVERED,
        SHOWN
    }
}
