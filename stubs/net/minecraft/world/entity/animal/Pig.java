// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.animal.Pig: the vanilla pig.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Pig extends Animal {
    public Pig(EntityType<? extends Pig> type, Level level) {
        super(type, level);
        setMaxHealth(10.0F);
    }
}
