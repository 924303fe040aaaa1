/*
 * Carries the player's guidance from server to client and applies it on the client thread. Encode
 * writes the mode ordinal, the primary key bounded by MAX_KEY, the optional reason, the task count
 * and then each task through TaskGuide.encode. Decode reads them back in that same order, so both
 * methods must change together. The compact constructor caps and copies the task list, so every
 * packet, whether built or decoded, holds at most MAX_TASKS tasks in an unmodifiable list, which
 * primaryTask and task search by instance key.
 */
package dev.selradex.mcaquests.network;

import dev.selradex.mcaquests.client.QuestClientHandlers;
import dev.selradex.mcaquests.quest.guidance.GuidanceMode;
import dev.selradex.mcaquests.quest.guidance.TaskGuide;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C: the player's guidance: the mode, the instance key of the task guided now (empty for none),
 * why automatic focus chose it, and one task per held quest and project.
 */
public record GuidanceSyncS2CPacket(GuidanceMode mode, String primaryKey, Optional<Component> reason,
                                    List<TaskGuide> tasks) {
    /**
     * Upper bound on tasks: the constructor truncates to it and decode rejects any larger count,
     * so a packet the server builds always passes the client's check.
     */
    public static final int MAX_TASKS = 64;
    private static final int MAX_KEY = 256;

    /**
     * Runs for every construction, decode included: 70 tasks keep the first 64 in order, while 10
     * tasks are copied as they are.
     */
    public GuidanceSyncS2CPacket {
        tasks = tasks.size() > MAX_TASKS ? List.copyOf(tasks.subList(0, MAX_TASKS)) : List.copyOf(tasks);
    }

    /** The task guided now, if any. */
    public Optional<TaskGuide> primaryTask() {
        // Empty when no task carries primaryKey.
        return task(primaryKey);
    }

    public Optional<TaskGuide> task(String instanceKey) {
        // Linear scan; if two tasks share a key, the first in list order wins.
        return tasks.stream().filter(task -> task.instanceKey().equals(instanceKey)).findFirst();
    }

    public static void encode(GuidanceSyncS2CPacket msg, FriendlyByteBuf buf) {
        // The mode travels as its ordinal and decode maps it back with byOrdinal, so both sides
        // need the same GuidanceMode constants in the same order.
        buf.m_130130_(msg.mode.ordinal());
        buf.m_130072_(msg.primaryKey, MAX_KEY);
        buf.m_236835_(msg.reason, FriendlyByteBuf::m_130083_);
        buf.m_130130_(msg.tasks.size());
        msg.tasks.forEach(task -> TaskGuide.encode(buf, task));
    }

    public static GuidanceSyncS2CPacket decode(FriendlyByteBuf buf) {
        GuidanceMode mode = GuidanceMode.byOrdinal(buf.m_130242_());
        String primary = buf.m_130136_(MAX_KEY);
        Optional<Component> reason = buf.m_236860_(FriendlyByteBuf::m_130238_);
        int count = buf.m_130242_();
        // Checked before any allocation or task read; a negative count or one above 64 fails the
        // whole packet.
        if (count < 0 || count > MAX_TASKS) throw new DecoderException("guidance task count out of bounds: " + count);
        List<TaskGuide> tasks = new ArrayList<>(count);
        for (int i = 0; i < count; i++) tasks.add(TaskGuide.decode(buf));
        return new GuidanceSyncS2CPacket(mode, primary, reason, tasks);
    }

    public static void handle(GuidanceSyncS2CPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The work is queued for the main thread, and DistExecutor confines the client-only
        // handler call to the client side.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> QuestClientHandlers.setGuidance(msg)));
        ctx.setPacketHandled(true);
    }
}
