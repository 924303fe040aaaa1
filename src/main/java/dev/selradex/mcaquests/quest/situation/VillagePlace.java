package dev.selradex.mcaquests.quest.situation;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;

/** A village identified by its level and village id. */
public record VillagePlace(@Nullable ServerLevel level, int villageId) {
}
