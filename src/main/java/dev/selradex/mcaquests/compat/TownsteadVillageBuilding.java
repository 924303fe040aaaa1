package dev.selradex.mcaquests.compat;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/** One registered building of a village; {@code complete} is empty when Townstead does not say. */
public record TownsteadVillageBuilding(int id, ResourceLocation type, int size, BlockPos center,
                                       Optional<Boolean> complete) {}
