// Stand-in for MCA (Minecraft Comes Alive) 7.x for Forge 1.20.1: forge.net.mca.server.world.data.VillageManager, the villages of a level.
package forge.net.mca.server.world.data;

import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Kept in each server level's saved data, so a village belongs to one dimension. */
public final class VillageManager extends SavedData {
    private final Map<Integer, Village> villages = new TreeMap<>();
    private int lastId;

    public static VillageManager get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(VillageManager::load, VillageManager::new, "mca_villages");
    }

    public Village addVillage(String name, BlockPos center) {
        Village village = new Village(++lastId, name, center);
        villages.put(village.getId(), village);
        setDirty();
        return village;
    }

    public Optional<Village> getOrEmpty(int id) {
        return Optional.ofNullable(villages.get(id));
    }

    /** Of the villages passing {@code filter}, the one whose centre lies nearest {@code pos}, at most {@code radius} blocks away. */
    public Optional<Village> findNearestVillage(BlockPos pos, int radius, Predicate<Village> filter) {
        Village best = null;
        double bestDist = (double) radius * radius;
        for (Village village : villages.values()) {
            double dist = village.getCenter().m_123331_(pos);
            if (dist <= bestDist && filter.test(village)) {
                best = village;
                bestDist = dist;
            }
        }
        return Optional.ofNullable(best);
    }

    @Override
    public CompoundTag save(CompoundTag out) {
        ListTag list = new ListTag();
        villages.values().forEach(village -> list.add(village.save()));
        out.m_128365_("villages", list);
        out.m_128405_("lastId", lastId);
        return out;
    }

    private static VillageManager load(CompoundTag tag) {
        VillageManager manager = new VillageManager();
        ListTag list = tag.m_128437_("villages", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            Village village = Village.load(list.m_128728_(i));
            manager.villages.put(village.getId(), village);
        }
        manager.lastId = tag.m_128451_("lastId");
        return manager;
    }
}
