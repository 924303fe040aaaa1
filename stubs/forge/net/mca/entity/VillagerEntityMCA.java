// Stand-in for MCA (Minecraft Comes Alive) 7.x for Forge 1.20.1: forge.net.mca.entity.VillagerEntityMCA, MCA's villager entity.
package forge.net.mca.entity;

import java.util.OptionalInt;

import javax.annotation.Nullable;

import forge.net.mca.server.world.data.Village;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;

/** A villager with a name, a profession id and a home village; its name is also its custom name. */
public class VillagerEntityMCA extends Villager {
    public static final EntityType<VillagerEntityMCA> TYPE = Registry.register(BuiltInRegistries.f_256780_,
            new ResourceLocation("mca", "villager"), new EntityType<>(VillagerEntityMCA::new, 0.6F, 2.0F));

    private String villagerName = "";
    private ResourceLocation profession = new ResourceLocation("minecraft", "none");
    private OptionalInt homeVillage = OptionalInt.empty();

    public VillagerEntityMCA(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    /** Spawns a villager at {@code pos} in the level; {@code home} may be null for a homeless one. */
    public static VillagerEntityMCA spawn(ServerLevel level, BlockPos pos, String name, ResourceLocation profession,
                                          @Nullable Village home) {
        VillagerEntityMCA villager = TYPE.create(level);
        villager.moveTo(pos);
        villager.setVillagerName(name);
        villager.setProfession(profession);
        villager.setHomeVillage(home == null ? OptionalInt.empty() : OptionalInt.of(home.getId()));
        level.addFreshEntity(villager);
        return villager;
    }

    public String getVillagerName() {
        return villagerName;
    }

    public void setVillagerName(String name) {
        this.villagerName = name;
        setCustomName(Component.m_237113_(name));
    }

    /** The profession's registry key, e.g. minecraft:farmer. */
    public ResourceLocation getProfession() {
        return profession;
    }

    public void setProfession(ResourceLocation profession) {
        this.profession = profession;
    }

    public OptionalInt getHomeVillage() {
        return homeVillage;
    }

    public void setHomeVillage(OptionalInt villageId) {
        this.homeVillage = villageId;
    }
}
