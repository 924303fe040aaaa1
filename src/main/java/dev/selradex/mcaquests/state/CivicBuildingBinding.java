/*
 * Holds one binding between a settlement and a numbered building of a numbered village in a
 * dimension, along with the building's family and its type at the time of binding. save writes all
 * seven fields under fixed keys, and load reads those same keys back.
 */
package dev.selradex.mcaquests.state;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public record CivicBuildingBinding(
        UUID bindingId,
        UUID settlementId,
        ResourceLocation dimension,
        int villageId,
        int buildingId,
        String family,
        String typeAtBinding) {
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("Binding", bindingId);
        tag.m_128362_("Settlement", settlementId);
        tag.m_128359_("Dimension", dimension.toString());
        tag.m_128405_("Village", villageId);
        tag.m_128405_("Building", buildingId);
        tag.m_128359_("Family", family);
        tag.m_128359_("Type", typeAtBinding);
        return tag;
    }

    public static Optional<CivicBuildingBinding> load(CompoundTag tag) {
        // Any failed check returns Optional.empty() rather than a partly filled binding, so
        // callers can simply drop bad records. A null tag is handled the same way.
        if (tag == null || !tag.m_128403_("Binding") || !tag.m_128403_("Settlement")) return Optional.empty();
        ResourceLocation dim = ResourceLocation.m_135820_(tag.m_128461_("Dimension"));
        // Negative village or building numbers, a blank family or type, and a dimension that
        // resolves to null are also rejected.
        if (dim == null || tag.m_128451_("Village") < 0 || tag.m_128451_("Building") < 0
                || tag.m_128461_("Family").isBlank() || tag.m_128461_("Type").isBlank())
            return Optional.empty();
        return Optional.of(new CivicBuildingBinding(tag.m_128342_("Binding"), tag.m_128342_("Settlement"),
                dim,
                        tag.m_128451_("Village"), tag.m_128451_("Building"),
                        tag.m_128461_("Family"), tag.m_128461_("Type")));
    }
}
