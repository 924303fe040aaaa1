// Stand-in for Forge 1.20.1 net.minecraftforge.event.entity.player.TradeWithVillagerEvent: posted when a player takes a villager trade's result.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffer;

public class TradeWithVillagerEvent extends PlayerEvent {
    private final MerchantOffer offer;
    private final AbstractVillager abstractVillager;

    public TradeWithVillagerEvent(Player player, MerchantOffer offer, AbstractVillager abstractVillager) {
        super(player);
        // Stored only; Forge returns it through getMerchantOffer().
        this.offer = offer;
        this.abstractVillager = abstractVillager;
    }

    public AbstractVillager getAbstractVillager() {
        return abstractVillager;
    }
}
