/*
 * Holds one project objective as sent to a client: the shared village total, the amount required,
 * the viewer's own contribution and a status. write and read handle the fields in the same order,
 * label first and status last. Any new field must go in at the same position in both methods.
 */
package dev.selradex.mcaquests.network;

import dev.selradex.mcaquests.project.objective.ProjectObjectiveStatus;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;

/** One objective line of a synced project card: the village's total and the viewer's share. */
public record ProjectObjectiveLine(Component label, int sharedCurrent, int required, int yourContribution,
                                   ProjectObjectiveStatus status) {

    public void write(FriendlyByteBuf buf) {
        buf.m_130083_(label);
        buf.m_130130_(sharedCurrent);
        buf.m_130130_(required);
        buf.m_130130_(yourContribution);
        buf.m_130068_(status);
    }

    public static ProjectObjectiveLine read(FriendlyByteBuf buf) {
        // Argument order matches write: the three ints come back as sharedCurrent, required and
        // yourContribution.
        return new ProjectObjectiveLine(buf.m_130238_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_(),
                buf.m_130066_(ProjectObjectiveStatus.class));
    }
}
