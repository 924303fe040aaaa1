// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.StructureManager: a level's generated structures.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    /**
     * Nothing fills this list, so each lookup gives StructureStart.INVALID_START, unlike the game,
     * which reads the level's structure references.
     */
    private final List<StructureStart> starts = new ArrayList<>();

    public StructureStart getStructureWithPieceAt(BlockPos pos, ResourceKey<Structure> key) {
        return find(pos, holder -> holder.is(key));
    }

    public StructureStart getStructureWithPieceAt(BlockPos pos, TagKey<Structure> tag) {
        return find(pos, holder -> holder.is(tag));
    }

    private StructureStart find(BlockPos pos, Predicate<Holder<Structure>> wanted) {
        for (StructureStart start : starts) {
            if (start.isValid() && wanted.test(start.structure()) && start.covers(pos)) {
                return start;
            }
        }
        return StructureStart.INVALID_START;
    }
}
