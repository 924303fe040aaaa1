package dev.selradex.mcaquests.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * One objective line of a synced quest card.
 *
 * @param icon      the item the line is about, or empty
 * @param delivered units already handed in, for a hand-in
 * @param available matching units the player carries, for a hand-in
 * @param reason    why the line cannot progress now, or empty
 */
public record CardObjective(State state, Component text, int current, int required, ItemStack icon,
                            Delivery delivery, int delivered, int available, Component reason) {

    public enum State { PENDING, DONE, UNAVAILABLE, LOST }

    /** How items reach the villager for this line, as seen at the card's giver. */
    public enum Delivery {
        NONE, DELIVER_HERE, DELIVER_BLOCKED, SHOW_HERE, SHOW_BLOCKED, SETTLED, SHOWN;

        /** Whether items still have to be brought for this line. */
        public boolean isDelivery() {
            return this == DELIVER_HERE || this == DELIVER_BLOCKED || this == SHOW_HERE || this == SHOW_BLOCKED;
        }
    }

    public boolean satisfied() {
        return state == State.DONE;
    }

    /** What is still missing: units to bring for a hand-in, otherwise the remaining count. */
    public int remaining() {
        return Math.max(0, required - (delivery.isDelivery() ? delivered : current));
    }

    public static void encode(FriendlyByteBuf buf, CardObjective line) {
        buf.m_130068_(line.state);
        buf.m_130083_(line.text);
        buf.m_130130_(line.current);
        buf.m_130130_(line.required);
        buf.writeBoolean(!line.icon.m_41619_());
        if (!line.icon.m_41619_()) {
            buf.m_130085_(ForgeRegistries.ITEMS.getKey(line.icon.m_41720_()));
        }
        buf.m_130068_(line.delivery);
        buf.m_130130_(line.delivered);
        buf.m_130130_(line.available);
        buf.m_130083_(line.reason);
    }

    public static CardObjective decode(FriendlyByteBuf buf) {
        State state = buf.m_130066_(State.class);
        Component text = buf.m_130238_();
        int current = buf.m_130242_();
        int required = buf.m_130242_();
        ItemStack icon = ItemStack.f_41583_;
        if (buf.readBoolean()) {
            ResourceLocation item = buf.m_130281_();
            icon = new ItemStack(ForgeRegistries.ITEMS.getValue(item));
        }
        return new CardObjective(state, text, current, required, icon, buf.m_130066_(Delivery.class),
                buf.m_130242_(), buf.m_130242_(), buf.m_130238_());
    }
}
