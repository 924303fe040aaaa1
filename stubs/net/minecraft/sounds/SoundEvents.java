// Stand-in for Minecraft 1.20.1 net.minecraft.sounds.SoundEvents: the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    /** EXPERIENCE_ORB_PICKUP */
    public static final SoundEvent f_11871_ = SoundEvent.createVariableRangeEvent(
            new ResourceLocation("minecraft", "entity.experience_orb.pickup"));

    private SoundEvents() {
    }
}
