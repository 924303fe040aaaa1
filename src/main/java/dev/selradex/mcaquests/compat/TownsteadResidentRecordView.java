package dev.selradex.mcaquests.compat;

import net.minecraft.resources.ResourceLocation;

/** Where Townstead last knew a villager to live, and whether it is alive. */
public record TownsteadResidentRecordView(boolean alive, ResourceLocation villageDimension, int villageId) {}
