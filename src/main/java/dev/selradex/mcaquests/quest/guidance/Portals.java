package dev.selradex.mcaquests.quest.guidance;

import dev.selradex.mcaquests.quest.DisplayNames;
import dev.selradex.mcaquests.state.KnownPlaces;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Routes toward another vanilla dimension: a portal seen near the player, else one the player
 * remembers using, else (overworld to the End) the search for a stronghold. Other dimensions are
 * unsupported.
 */
public final class Portals {
    /** Blocks that count as leaving through a portal (data/mcaquests/tags/blocks/route_portals.json). */
    public static final TagKey<Block> ROUTE_PORTALS =
            TagKey.create(Registries.BLOCK, new ResourceLocation("mcaquests", "route_portals"));
    /** Horizontal and vertical reach of the scan for a portal block around the player. */
    private static final int SCAN_XZ = 16, SCAN_Y = 8;

    private Portals() {}

    /** Which way the route leads: a portal in sight, a remembered one, or a stronghold to find. */
    public enum Leg { PORTAL, REMEMBERED_PORTAL, STRONGHOLD }

    /**
     * A route. When found, {@code via} is the dimension the next portal leads to and {@code indirect}
     * says it is not yet the destination; when not found, {@code status} and {@code explanation} say why.
     */
    public record Route(Component explanation, LocateCache.State status, Leg leg,
                        ResourceKey<Level> via, boolean indirect, Optional<BlockPos> pos) {
        public boolean found() {
            return status == LocateCache.State.FOUND;
        }

        /** The portal to walk to; a remembered one is marked last known. A stronghold search has none. */
        public Optional<GuidanceTarget> target(ServerLevel level, int arriveRadius) {
            return pos.map(at -> {
                GuidanceTarget target = GuidanceTarget.ofPos(at, level, GuidanceKind.PORTAL,
                        Component.m_237110_("mcaquests.guide.route.target", DisplayNames.name(via.m_135782_())),
                        arriveRadius, false);
                return leg == Leg.REMEMBERED_PORTAL ? target.asLastKnown() : target;
            });
        }

        private static Route none(LocateCache.State status, String key, ResourceKey<Level> destination) {
            return new Route(Component.m_237110_(key, DisplayNames.name(destination.m_135782_())), status,
                    Leg.PORTAL, destination, false, Optional.empty());
        }
    }

    public static Route route(ServerLevel level, BlockPos from, ResourceKey<Level> destination,
                              @Nullable KnownPlaces known) {
        ResourceKey<Level> here = level.m_46472_();
        if (!vanilla(here) || !vanilla(destination) || here.equals(destination)) {
            return Route.none(LocateCache.State.UNSUPPORTED, "mcaquests.guide.route.unsupported", destination);
        }
        // Nether and End connect only through the overworld.
        ResourceKey<Level> via = here.equals(Level.f_46428_) ? destination : Level.f_46428_;
        boolean indirect = !via.equals(destination);
        Block portal = here.equals(Level.NETHER) || via.equals(Level.NETHER) ? Blocks.NETHER_PORTAL : Blocks.END_PORTAL;
        Optional<BlockPos> seen = nearest(level, from, portal);
        if (seen.isPresent()) {
            return found(Leg.PORTAL, via, indirect, seen);
        }
        if (known != null) {
            ResourceLocation fromDim = here.m_135782_(), toDim = via.m_135782_();
            Optional<KnownPlaces.Portal> remembered = known.portal(fromDim, toDim, from);
            // A remembered portal whose place is loaded and holds no portal any more is forgotten.
            while (remembered.isPresent() && level.m_46749_(remembered.get().fromPos())
                    && !isPortal(level, remembered.get().fromPos(), portal)) {
                known.forgetPortal(remembered.get());
                remembered = known.portal(fromDim, toDim, from);
            }
            if (remembered.isPresent()) {
                return found(Leg.REMEMBERED_PORTAL, via, indirect,
                        Optional.of(remembered.get().fromPos()));
            }
        }
        if (via.equals(Level.END)) {
            return found(Leg.STRONGHOLD, via, indirect, Optional.empty());
        }
        return Route.none(LocateCache.State.MISSED, "mcaquests.guide.route.no_portal", via);
    }

    private static Route found(Leg leg, ResourceKey<Level> via, boolean indirect, Optional<BlockPos> pos) {
        return new Route(Component.m_237119_(), LocateCache.State.FOUND, leg, via, indirect, pos);
    }

    private static boolean vanilla(ResourceKey<Level> dimension) {
        return dimension.equals(Level.f_46428_) || dimension.equals(Level.NETHER) || dimension.equals(Level.END);
    }

    /** A portal block at the place or just above or below it (the player stood in its lower half). */
    private static boolean isPortal(ServerLevel level, BlockPos at, Block portal) {
        return level.m_8055_(at).m_60713_(portal) || level.m_8055_(at.m_7494_()).m_60713_(portal)
                || level.m_8055_(at.m_7495_()).m_60713_(portal);
    }

    /** The closest loaded portal block of that kind around the player. */
    private static Optional<BlockPos> nearest(ServerLevel level, BlockPos centre, Block portal) {
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int dx = -SCAN_XZ; dx <= SCAN_XZ; dx++) {
            for (int dy = -SCAN_Y; dy <= SCAN_Y; dy++) {
                for (int dz = -SCAN_XZ; dz <= SCAN_XZ; dz++) {
                    BlockPos at = centre.offset(dx, dy, dz);
                    double distance = at.m_123331_(centre);
                    if (distance < bestDistance && level.m_46749_(at) && level.m_8055_(at).m_60713_(portal)) {
                        best = at;
                        bestDistance = distance;
                    }
                }
            }
        }
        return Optional.ofNullable(best);
    }
}
