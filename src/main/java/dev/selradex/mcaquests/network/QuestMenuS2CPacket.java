package dev.selradex.mcaquests.network;

import dev.selradex.mcaquests.api.guide.ObjectiveGuide;
import dev.selradex.mcaquests.client.QuestClientHandlers;
import dev.selradex.mcaquests.quest.QuestMenuStatus;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C: what a villager's quest menu shows the player: a quest on offer, the state of the quest held
 * from them, or one ready to hand in.
 *
 * @param questId the quest offered, held or ready; empty for {@link QuestMenuStatus#NO_QUESTS}
 * @param lines   objectives, rewards or the reason the quest is blocked, up to 8
 */
public record QuestMenuS2CPacket(UUID villagerUuid, Component villagerName, QuestMenuStatus status,
                                 Optional<ResourceLocation> questId, Component title, Component description,
                                 List<Component> lines) {

    public static void encode(QuestMenuS2CPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.villagerUuid);
        buf.m_130083_(msg.villagerName);
        buf.m_130068_(msg.status);
        buf.m_236835_(msg.questId, FriendlyByteBuf::m_130085_);
        buf.m_130083_(msg.title);
        buf.m_130083_(msg.description);
        ObjectiveGuide.writeLines(buf, msg.lines);
    }

    public static QuestMenuS2CPacket decode(FriendlyByteBuf buf) {
        return new QuestMenuS2CPacket(buf.m_130259_(), buf.m_130238_(), buf.m_130066_(QuestMenuStatus.class),
                buf.m_236860_(FriendlyByteBuf::m_130281_), buf.m_130238_(), buf.m_130238_(),
                ObjectiveGuide.readLines(buf));
    }

    public static void handle(QuestMenuS2CPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> QuestClientHandlers.showMenu(msg)));
        ctx.setPacketHandled(true);
    }
}
