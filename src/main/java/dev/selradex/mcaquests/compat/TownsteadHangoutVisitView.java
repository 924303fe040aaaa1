package dev.selradex.mcaquests.compat;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/**
 * One hangout visit a villager is making to a venue.
 *
 * <p>{@link #phase} is lower-cased; {@link #venue} and {@link #venueAnchor}
 * are where the place is.
 */
public record TownsteadHangoutVisitView(UUID visitId,
                                        UUID visitor,
                                        ResourceLocation dimension,
                                        ResourceLocation venue,
                                        int buildingId,
                                        BlockPos venueAnchor,
                                        String phase,
                                        long createdAt,
                                        long presentAt,
                                        String exitReason) {

    public TownsteadHangoutVisitView {
        // Locale.ROOT keeps lower-casing the same under any default locale, so phase comparisons
        // give the same result everywhere. A null phase or exit reason becomes "".
        phase = phase == null ? "" : phase.toLowerCase(Locale.ROOT);
        exitReason = exitReason == null ? "" : exitReason;
    }
}
