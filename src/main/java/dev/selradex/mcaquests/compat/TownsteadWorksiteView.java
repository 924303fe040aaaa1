package dev.selradex.mcaquests.compat;

import java.util.OptionalInt;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/** One worksite that carries work orders; {@code village} is empty for a worksite outside any village. */
public record TownsteadWorksiteView(long id, String binding, ResourceLocation dimension, BlockPos anchor, String name,
                                    OptionalInt village, String driver, int orderCount) {

    public boolean belongsTo(ResourceLocation villageDimension, int villageId) {
        return dimension.equals(villageDimension) && village.isPresent() && village.getAsInt() == villageId;
    }
}
