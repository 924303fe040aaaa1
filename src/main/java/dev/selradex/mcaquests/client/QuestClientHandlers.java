/*
 * Client-side handlers that the network code calls with decoded packet contents, each passing that
 * content to the client store or screen it belongs to. Screen handlers replace the open screen
 * with a new one built from the packet. Data handlers overwrite the matching client store.
 */
package dev.selradex.mcaquests.client;

import dev.selradex.mcaquests.network.GuidanceSyncS2CPacket;
import dev.selradex.mcaquests.network.JournalArchiveEntry;
import dev.selradex.mcaquests.network.ProjectMenuS2CPacket;
import dev.selradex.mcaquests.network.QuestAreaS2CPacket;
import dev.selradex.mcaquests.network.QuestMenuS2CPacket;
import dev.selradex.mcaquests.project.ProjectLogEntry;
import dev.selradex.mcaquests.quest.QuestLogEntry;
import dev.selradex.mcaquests.quest.guidance.ActionLens;
import dev.selradex.mcaquests.quest.guidance.GuideDetail;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** Client-side ends of the server's packets; each hands what arrived to the client data it belongs to. */
public final class QuestClientHandlers {

    private QuestClientHandlers() {
    }

    public static void showProjectMenu(ProjectMenuS2CPacket msg) {
        // A new ProjectMenuScreen is built from the whole packet, so the screen reads its fields
        // directly.
        Minecraft.m_91087_().m_91152_(new ProjectMenuScreen(msg));
    }

    public static void setProjectLog(List<ProjectLogEntry> entries) {
        ClientProjectData.set(entries);
    }

    /** Opens the villager's quest menu; a menu sent again after an answer replaces the open one. */
    public static void showMenu(QuestMenuS2CPacket msg) {
        Minecraft.m_91087_().m_91152_(new QuestMenuScreen(msg));
    }

    /**
     * One packet carries both lists: the active quests go to ClientQuestData and the archive goes
     * to ClientJournalData, updated one after the other in the same call.
     */
    public static void setQuestLog(List<QuestLogEntry> entries, List<JournalArchiveEntry> archive) {
        ClientQuestData.set(entries);
        ClientJournalData.set(archive);
    }

    public static void showArea(QuestAreaS2CPacket msg) {
        BuildAreaClient.show(msg);
    }

    public static void showProgress(List<Component> lines) {
        ProgressFeedback.show(lines);
    }

    public static void setGuidance(GuidanceSyncS2CPacket msg) {
        ClientGuidanceData.set(msg);
    }

    /**
     * An empty detail is passed on unchanged; ClientGuidanceData.setDetail decides what an empty
     * value means for that instance key.
     */
    public static void setGuideDetail(String instanceKey, Optional<GuideDetail> detail) {
        ClientGuidanceData.setDetail(instanceKey, detail);
    }

    /**
     * The sequence number travels with the result so ActionLensClient.accept receives both
     * together.
     */
    public static void setLensResult(int sequence, ActionLens.Result result) {
        ActionLensClient.accept(sequence, result);
    }
}
