package dev.selradex.mcaquests.client;

import dev.selradex.mcaquests.network.GuidanceSyncS2CPacket;
import dev.selradex.mcaquests.quest.guidance.GuidanceMode;
import dev.selradex.mcaquests.quest.guidance.GuideDetail;
import dev.selradex.mcaquests.quest.guidance.TaskGuide;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;

/** The last guidance list (mode, guided task, one task per quest and project) and the last guide detail reply. */
public final class ClientGuidanceData {
    private static final GuidanceSyncS2CPacket NONE =
            new GuidanceSyncS2CPacket(GuidanceMode.AUTO, "", Optional.empty(), List.of());
    private static volatile GuidanceSyncS2CPacket guidance = NONE;
    private static volatile String detailKey = "";
    @Nullable
    private static volatile GuideDetail detail;

    private ClientGuidanceData() {
    }

    /** The server resends the list every second; only a changed one counts as a rebuild. */
    static void set(GuidanceSyncS2CPacket msg) {
        if (msg.equals(guidance)) {
            return;
        }
        guidance = msg;
        ClientRevision.bump();
    }

    /** The detail for {@code instanceKey}; empty for none, or when its quest or project is gone. */
    static void setDetail(String instanceKey, Optional<GuideDetail> reply) {
        if (instanceKey.equals(detailKey) && reply.equals(Optional.ofNullable(detail))) {
            return;
        }
        detailKey = instanceKey;
        detail = reply.orElse(null);
        ClientRevision.bump();
    }

    static void clear() {
        set(NONE);
        setDetail("", Optional.empty());
    }

    public static Optional<GuideDetail> detail(String instanceKey) {
        GuideDetail held = detail;
        return instanceKey.equals(detailKey) ? Optional.ofNullable(held) : Optional.empty();
    }

    public static Optional<TaskGuide> task(String instanceKey) {
        return guidance.task(instanceKey);
    }

    public static Optional<TaskGuide> primaryTask() {
        return guidance.primaryTask();
    }

    /** Why automatic focus chose the guided task. */
    public static Optional<Component> reason() {
        return guidance.reason();
    }

    public static GuidanceMode mode() {
        return guidance.mode();
    }
}
