package dev.selradex.mcaquests.compat.mca;

import javax.annotation.Nullable;

import forge.net.mca.server.world.data.Village;
import forge.net.mca.server.world.data.VillageManager;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** MCA villages as opaque handles, for code that only passes them along. */
public final class McaHandles {
    private McaHandles() {
    }

    /** The village with this id in the level, or null. */
    @Nullable
    public static Object village(ServerLevel level, int villageId) {
        return VillageManager.get(level).getOrEmpty(villageId).orElse(null);
    }

    @Nullable
    public static BlockPos villageCenter(Object village) {
        return village instanceof Village v ? v.getCenter() : null;
    }
}
