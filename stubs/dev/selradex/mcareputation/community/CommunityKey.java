// Stand-in for the MCA Reputation mod's API: CommunityKey, one village community by dimension and village id.
package dev.selradex.mcareputation.community;

import net.minecraft.resources.ResourceLocation;

public record CommunityKey(ResourceLocation dimension, int villageId) {

    /** {@code "<dimension>#<villageId>"}. */
    public String asString() {
        return dimension + "#" + villageId;
    }
}
