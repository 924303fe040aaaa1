package dev.selradex.mcaquests.compat;

/** One gene variant. */
public record TownsteadGeneVariantView(String id, String displayName, int weight, String type) {}
