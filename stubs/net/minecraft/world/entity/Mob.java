// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.Mob: a living entity with a mind of its own (no AI here).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }
}
