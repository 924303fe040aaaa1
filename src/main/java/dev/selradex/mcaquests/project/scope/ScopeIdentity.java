/*
 * Immutable value pairing an identity string with an optional village id, a dimension and an
 * anchor position; equality compares all four.
 */
package dev.selradex.mcaquests.project.scope;

import java.util.OptionalInt;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public record ScopeIdentity(
        String identity,
        OptionalInt villageId,
        ResourceLocation dimension,
        BlockPos anchor
) {
}
