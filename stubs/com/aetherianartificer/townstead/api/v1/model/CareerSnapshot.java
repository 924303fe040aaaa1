// Stand-in for Townstead's v1 API com.aetherianartificer.townstead.api.v1.model.CareerSnapshot: an entity's career standing.
package com.aetherianartificer.townstead.api.v1.model;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public record CareerSnapshot(Optional<String> primaryVocation, Set<String> careerHistory, Set<String> acquiredCareers,
                             Set<ResourceLocation> learnedSkills, long lastVocationChangeDay,
                             List<ProfessionProgressSnapshot> progress) {}
