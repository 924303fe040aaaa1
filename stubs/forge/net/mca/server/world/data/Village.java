// Stand-in for MCA (Minecraft Comes Alive) 7.x for Forge 1.20.1: forge.net.mca.server.world.data.Village, a village with id, name and centre.
package forge.net.mca.server.world.data;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;

public final class Village {
    private final int id;
    private final String name;
    private final BlockPos center;

    public Village(int id, String name, BlockPos center) {
        this.id = id;
        this.name = name;
        this.center = center;
    }

    /** Creates a village in the level's village store. */
    public static Village create(ServerLevel level, String name, BlockPos center) {
        return VillageManager.get(level).addVillage(name, center);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public BlockPos getCenter() {
        return center;
    }

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("id", id);
        tag.m_128359_("name", name);
        tag.m_128356_("center", center.m_121878_());
        return tag;
    }

    static Village load(CompoundTag tag) {
        return new Village(tag.m_128451_("id"), tag.m_128461_("name"), BlockPos.m_122022_(tag.m_128454_("center")));
    }
}
