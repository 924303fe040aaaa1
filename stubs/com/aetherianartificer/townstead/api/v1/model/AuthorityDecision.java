// Stand-in for Townstead's v1 API com.aetherianartificer.townstead.api.v1.model.AuthorityDecision: whether a player may exercise a faction capability, and why.
package com.aetherianartificer.townstead.api.v1.model;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public record AuthorityDecision(boolean allowed, @Nullable ResourceLocation reason,
                                Optional<ResourceLocation> grantingBond) {}
