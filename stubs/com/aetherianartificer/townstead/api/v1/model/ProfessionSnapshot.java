// Stand-in for Townstead's v1 API com.aetherianartificer.townstead.api.v1.model.ProfessionSnapshot: one registered profession definition.
package com.aetherianartificer.townstead.api.v1.model;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;

public record ProfessionSnapshot(String id, Component displayName, List<String> aliases, List<String> levelNames,
                                 boolean hidden, Optional<ProgressionTrackSnapshot> track) {}
