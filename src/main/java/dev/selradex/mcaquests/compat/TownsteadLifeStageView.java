package dev.selradex.mcaquests.compat;

/** One life stage. */
public record TownsteadLifeStageView(String id, String label, int days, float scale,
                                     String presentsAs, float narrativeStart, float narrativeEnd) {}
