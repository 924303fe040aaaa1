package dev.selradex.mcaquests.quest.guidance;

import dev.selradex.mcaquests.api.guide.GuideVerb;
import dev.selradex.mcaquests.api.guide.TargetRole;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/** The spatial part of a {@link TaskGuide}: where it points, for whom, and as what. */
public record ActiveGuidance(ResourceLocation id, UUID villagerUuid, GuidanceTarget target, String instanceKey,
                             String objectiveKey, GuideVerb verb, TargetRole role, TaskGuide.Kind kind) {
}
