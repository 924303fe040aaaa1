package dev.selradex.mcaquests.compat;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/** One work order at a worksite. */
public record TownsteadOrderView(long worksiteId, int index, ResourceLocation output, @Nullable ResourceLocation product,
                                 String kind, String mode, int target, String scope, boolean paused,
                                 Optional<String> profession, int minRank, Optional<UUID> villager, String operation) {

    /** True when the order's output or product is this item. */
    public boolean makes(ResourceLocation item) {
        return item.equals(output) || item.equals(product);
    }
}
