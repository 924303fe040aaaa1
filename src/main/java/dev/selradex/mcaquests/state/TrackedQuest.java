package dev.selradex.mcaquests.state;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/**
 * The followed quest as saves before guidance selections named it: the quest and its giver. Read
 * from old saves only, and turned into a {@link GuidanceSelection}.
 */
public record TrackedQuest(ResourceLocation questId, UUID villagerUuid) {
}
