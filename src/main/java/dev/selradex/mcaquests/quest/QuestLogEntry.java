package dev.selradex.mcaquests.quest;

import dev.selradex.mcaquests.api.guide.ObjectiveGuide;
import dev.selradex.mcaquests.network.CardObjective;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.UUID;

import io.netty.handler.codec.DecoderException;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * One held quest as the player's journal shows it: built on the server by
 * {@link QuestManager#syncLog} and sent to the client.
 *
 * @param suspended        whether the quest is paused ({@code suspensionReason} says why)
 * @param ready            whether every objective is met and it waits to be handed in
 * @param notes            help lines: what blocks it, where to hand it in
 * @param townsteadContext Townstead lines about the quest's village, when Townstead is present
 * @param chainLabel       the quest chain it belongs to, or empty
 */
public record QuestLogEntry(String instanceKey, ResourceLocation questId, UUID villagerUuid, Component title,
                            Component description, Component giverName, Component chainLabel,
                            List<CardObjective> objectives, boolean suspended, Optional<Component> suspensionReason,
                            boolean ready, List<Component> notes, List<Component> townsteadContext,
                            OptionalLong deadlineGameTime, List<Component> rewards, boolean tracked) {

    /** More objectives than a quest can hold mark a broken packet. */
    private static final int MAX_OBJECTIVES = 64;

    public static void encode(FriendlyByteBuf buf, QuestLogEntry entry) {
        buf.m_130072_(entry.instanceKey, 256);
        buf.m_130085_(entry.questId);
        buf.m_130077_(entry.villagerUuid);
        buf.m_130083_(entry.title);
        buf.m_130083_(entry.description);
        buf.m_130083_(entry.giverName);
        buf.m_130083_(entry.chainLabel);
        buf.m_130130_(entry.objectives.size());
        entry.objectives.forEach(line -> CardObjective.encode(buf, line));
        buf.writeBoolean(entry.suspended);
        buf.m_236835_(entry.suspensionReason, FriendlyByteBuf::m_130083_);
        buf.writeBoolean(entry.ready);
        ObjectiveGuide.writeLines(buf, entry.notes);
        ObjectiveGuide.writeLines(buf, entry.townsteadContext);
        buf.writeBoolean(entry.deadlineGameTime.isPresent());
        entry.deadlineGameTime.ifPresent(buf::writeLong);
        ObjectiveGuide.writeLines(buf, entry.rewards);
        buf.writeBoolean(entry.tracked);
    }

    public static QuestLogEntry decode(FriendlyByteBuf buf) {
        String key = buf.m_130136_(256);
        ResourceLocation questId = buf.m_130281_();
        UUID villager = buf.m_130259_();
        Component title = buf.m_130238_();
        Component description = buf.m_130238_();
        Component giver = buf.m_130238_();
        Component chain = buf.m_130238_();
        int count = buf.m_130242_();
        if (count < 0 || count > MAX_OBJECTIVES) {
            throw new DecoderException("quest card objective count out of bounds: " + count);
        }
        List<CardObjective> objectives = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            objectives.add(CardObjective.decode(buf));
        }
        boolean suspended = buf.readBoolean();
        Optional<Component> reason = buf.m_236860_(FriendlyByteBuf::m_130238_);
        boolean ready = buf.readBoolean();
        List<Component> notes = ObjectiveGuide.readLines(buf);
        List<Component> townstead = ObjectiveGuide.readLines(buf);
        OptionalLong deadline = buf.readBoolean() ? OptionalLong.of(buf.readLong()) : OptionalLong.empty();
        return new QuestLogEntry(key, questId, villager, title, description, giver, chain, List.copyOf(objectives),
                suspended, reason, ready, notes, townstead, deadline, ObjectiveGuide.readLines(buf), buf.readBoolean());
    }
}
