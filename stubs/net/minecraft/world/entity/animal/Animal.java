// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.animal.Animal: a breedable animal.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Adds nothing to AgeableMob; Minecraft's breeding is absent.
 */
public class Animal extends AgeableMob {
    public Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }
}
