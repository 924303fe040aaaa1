// Stand-in for Minecraft 1.20.1 net.minecraft.world.InteractionHand: the hand a player acts with.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND
}
