package dev.selradex.mcaquests.api;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Contract for an external consumer's custom objective type that advances on
 * forwarded signals.
 */
public interface ExternalSignalObjective {
    /**
     * Whether a forwarded consumer signal advances this objective.
     *
     * @param signal the consumer-namespaced signal key
     * @param entity the bound entity's UUID, or null when the signal carried none
     */
    boolean matchesSignal(ResourceLocation signal, @Nullable UUID entity);
}
