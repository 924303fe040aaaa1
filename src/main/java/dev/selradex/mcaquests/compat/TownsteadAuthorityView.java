package dev.selradex.mcaquests.compat;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * An authority decision, with the reason and the bond that granted it, if any.
 */
public record TownsteadAuthorityView(
        boolean allowed,
        ResourceLocation reason,
        Optional<ResourceLocation> grantingBond
) {
    public TownsteadAuthorityView {
        // A null bond becomes empty, so grantingBond() never returns null.
        grantingBond = grantingBond == null ? Optional.empty() : grantingBond;
    }
}
