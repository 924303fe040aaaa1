/*
 * Carries the player's guidance choice to the server: OFF, AUTO, or FOCUS on a held quest or a
 * project, optionally narrowed to one objective. The factory methods fill the unused fields with
 * null or empty strings, and encode writes the villager and quest pair only when questId is set.
 * On the server, the request is matched against the quests and projects the player actually has,
 * and only a match reaches GuidanceService.select; an unmatched request changes nothing.
 */
package dev.selradex.mcaquests.network;

import dev.selradex.mcaquests.api.guide.ObjectiveGuide;
import dev.selradex.mcaquests.project.ProjectManager;
import dev.selradex.mcaquests.quest.guidance.GuidanceMode;
import dev.selradex.mcaquests.quest.guidance.GuidancePlanner;
import dev.selradex.mcaquests.quest.guidance.GuidanceService;
import dev.selradex.mcaquests.state.GuidanceSelection;
import dev.selradex.mcaquests.state.PlayerQuestData;
import dev.selradex.mcaquests.state.QuestCapabilities;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S: what the player follows. FOCUS names a held quest (villager and quest id) or a project
 * (instance key), optionally with one objective; AUTO hands the choice back; OFF shows no guidance.
 */
public record QuestTrackC2SPacket(GuidanceMode mode, @Nullable UUID villagerUuid, @Nullable ResourceLocation questId,
                                  String projectKey, String objectiveKey) {
    /**
     * Length limit for projectKey, used both when writing and when reading; objective keys use
     * ObjectiveGuide.MAX_KEY instead.
     */
    private static final int MAX_KEY = 256;

    public static QuestTrackC2SPacket of(UUID villagerUuid, ResourceLocation questId) {
        // The empty objective key means the quest as a whole is followed, not one of its
        // objectives.
        return objective(villagerUuid, questId, "");
    }

    /** Stop guiding altogether. */
    public static QuestTrackC2SPacket none() {
        return new QuestTrackC2SPacket(GuidanceMode.OFF, null, null, "", "");
    }

    /** Let automatic focus choose again. */
    public static QuestTrackC2SPacket auto() {
        return new QuestTrackC2SPacket(GuidanceMode.AUTO, null, null, "", "");
    }

    public static QuestTrackC2SPacket project(String instanceKey, String objectiveKey) {
        return new QuestTrackC2SPacket(GuidanceMode.FOCUS, null, null, instanceKey, objectiveKey);
    }

    public static QuestTrackC2SPacket objective(UUID villagerUuid, ResourceLocation questId, String objectiveKey) {
        return new QuestTrackC2SPacket(GuidanceMode.FOCUS, villagerUuid, questId, "", objectiveKey);
    }

    public static void encode(QuestTrackC2SPacket msg, FriendlyByteBuf buf) {
        // The mode travels as its ordinal and GuidanceMode.byOrdinal turns it back, so the order
        // of the enum constants is part of the wire format.
        buf.m_130130_(msg.mode.ordinal());
        // The presence flag tests only questId, so the villager UUID is written only together with
        // a quest id; project, OFF and AUTO packets skip both fields.
        buf.writeBoolean(msg.questId != null);
        if (msg.questId != null) {
            buf.m_130077_(msg.villagerUuid);
            buf.m_130085_(msg.questId);
        }
        buf.m_130072_(msg.projectKey, MAX_KEY);
        buf.m_130072_(msg.objectiveKey, ObjectiveGuide.MAX_KEY);
    }

    public static QuestTrackC2SPacket decode(FriendlyByteBuf buf) {
        GuidanceMode mode = GuidanceMode.byOrdinal(buf.m_130242_());
        boolean quest = buf.readBoolean();
        // Both reads depend on the same flag, so villager and questId come out either both present
        // or both null.
        UUID villager = quest ? buf.m_130259_() : null;
        ResourceLocation questId = quest ? buf.m_130281_() : null;
        // The key strings are bounded at read time by the same limits encode used.
        return new QuestTrackC2SPacket(mode, villager, questId, buf.m_130136_(MAX_KEY),
                buf.m_130136_(ObjectiveGuide.MAX_KEY));
    }

    public static void handle(QuestTrackC2SPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        PacketRequests.enqueue(ctx, () -> {
            ServerPlayer player = ctx.getSender();
            if (player != null) {
                // A player without quest data yields empty, and so does a request that matches
                // nothing; in either case select is not called.
                QuestCapabilities.get(player).flatMap(data -> msg.selection(player, data))
                        .ifPresent(selection -> GuidanceService.select(player, selection));
            }
        });
        ctx.setPacketHandled(true);
    }

    /** The selection asked for; empty (nothing changes) when it names a quest or project the player does not hold. */
    private Optional<GuidanceSelection> selection(ServerPlayer player, PlayerQuestData data) {
        return switch (mode) {
            case OFF -> Optional.of(GuidanceSelection.OFF);
            case AUTO -> Optional.of(GuidanceSelection.AUTO);
            // A questId chooses the quest route, which needs both the quest id and the villager to
            // match a held quest, and takes the first such quest. For example, FOCUS on a held
            // quest with an objectiveKey that quest lacks still selects the quest, with an empty
            // objective key. Without a questId, projectKey is compared with the instance keys of
            // the unfinished projects the player takes part in.
            case FOCUS -> questId != null
                    ? data.active().stream()
                            .filter(held -> held.questId().equals(questId) && held.villagerUuid().equals(villagerUuid))
                            .findFirst()
                            .map(held -> GuidanceSelection.quest(held,
                                    GuidancePlanner.hasObjectiveKey(held, objectiveKey) ? objectiveKey : ""))
                    : ProjectManager.participating(player).stream()
                            .filter(state -> state.key().asString().equals(projectKey))
                            .findFirst()
                            .map(state -> GuidanceSelection.project(projectKey, objectiveKey));
        };
    }
}
