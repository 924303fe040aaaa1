// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.trading.MerchantOffer: one trade a merchant offers.
package net.minecraft.world.item.trading;

public class MerchantOffer {
}
