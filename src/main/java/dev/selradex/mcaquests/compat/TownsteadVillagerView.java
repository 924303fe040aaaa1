package dev.selradex.mcaquests.compat;

/** A villager's Townstead profession standing. */
public record TownsteadVillagerView(String professionId, int professionXp, int professionLevel) {}
