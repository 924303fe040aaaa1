package dev.selradex.mcaquests.client;

import dev.selradex.mcaquests.quest.QuestLogEntry;

import java.util.List;

import net.minecraft.client.Minecraft;

/** The quests the player holds, as the last quest log sync gave them. */
public final class ClientQuestData {
    private static volatile List<QuestLogEntry> active = List.of();

    private ClientQuestData() {
    }

    public static List<QuestLogEntry> active() {
        return active;
    }

    static void set(List<QuestLogEntry> entries) {
        active = List.copyOf(entries);
        ClientRevision.bump();
    }

    /** Whether the tracker HUD has something to show now: a guided task, with the GUI not hidden (F1). */
    public static boolean isHudVisible() {
        return !Minecraft.m_91087_().f_91066_.f_92062_ && ClientGuidanceData.primaryTask().isPresent();
    }
}
