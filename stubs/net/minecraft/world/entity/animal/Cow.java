// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.animal.Cow: the vanilla cow.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Cow extends Animal {
    public Cow(EntityType<? extends Cow> type, Level level) {
        super(type, level);
        setMaxHealth(10.0F);
    }
}
