package dev.selradex.mcaquests.client;

import dev.selradex.mcaquests.network.QuestAreaS2CPacket;
import dev.selradex.mcaquests.quest.guidance.TaskGuide;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/** The work area the server last sent for drawing, and which quest's area the client asked for. */
public final class BuildAreaClient {
    @Nullable
    private static volatile String expected;
    @Nullable
    private static volatile QuestAreaS2CPacket area;

    private BuildAreaClient() {
    }

    public static String questKey(UUID villagerUuid, ResourceLocation questId) {
        return villagerUuid + "/" + questId;
    }

    /** Records the quest whose area was just asked for, before the request goes out. */
    public static void expect(String key) {
        expected = key;
    }

    /** Takes a quest's area only in answer to its request; a project's (no villager) always. */
    static void show(QuestAreaS2CPacket msg) {
        if (!msg.villagerUuid().equals(TaskGuide.NO_VILLAGER)
                && !questKey(msg.villagerUuid(), msg.questId()).equals(expected)) {
            return;
        }
        area = msg;
        expected = null;
        ClientRevision.bump();
    }

    public static Optional<QuestAreaS2CPacket> area() {
        return Optional.ofNullable(area);
    }

    static void clear() {
        expected = null;
        area = null;
    }
}
