package dev.selradex.mcaquests.quest.situation;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** The quest id a situation's offer runs under: {@code <ns>:situation/<path>} for situation {@code <ns>:<path>}. */
public final class SituationIds {

    private static final String PREFIX = "situation/";

    private SituationIds() {
    }

    public static ResourceLocation syntheticId(ResourceLocation situationId) {
        return new ResourceLocation(situationId.m_135827_(), PREFIX + situationId.m_135815_());
    }

    /** The situation a synthetic quest id belongs to; empty for any other quest id. */
    public static Optional<ResourceLocation> situationOf(ResourceLocation questId) {
        return questId.m_135815_().startsWith(PREFIX)
                ? Optional.of(new ResourceLocation(questId.m_135827_(), questId.m_135815_().substring(PREFIX.length())))
                : Optional.empty();
    }
}
