package dev.selradex.mcaquests.quest.target;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.compat.McaCompat;
import dev.selradex.mcaquests.compat.TownsteadBridge;
import dev.selradex.mcaquests.compat.TownsteadVillageBuilding;
import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.DefinitionFingerprint;
import dev.selradex.mcaquests.quest.DisplayNames;
import dev.selradex.mcaquests.state.ActiveQuest;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.OptionalInt;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

/**
 * Where an objective's destination is, as authored: {@code {"anchor": "home_village"}} and so on.
 *
 * <p>Village and building anchors are chosen once, when the quest is accepted, and frozen into the
 * quest copy under the anchor's {@link #fingerprint()}; they keep that place even if the giver moves
 * away. The giver's position, a chosen villager, the giver's workstation or bed and fixed
 * coordinates are read live every time.
 *
 * @param radius    the search radius of {@link Type#NEAREST_VILLAGE} and
 *                  {@link Type#NEAREST_OTHER_VILLAGE}, blocks
 * @param pos       the position of {@link Type#COORDS}
 * @param dimension the dimension of {@link Type#COORDS}; the quest's own when absent
 * @param building  the Townstead building type of {@link Type#TOWNSTEAD_BUILDING}
 * @param villager  the villager of {@link Type#VILLAGER}; the giver when absent
 */
public record LocationAnchor(Type type, Optional<Integer> radius, Optional<BlockPos> pos,
                             Optional<ResourceLocation> dimension, Optional<String> building,
                             Optional<VillagerSelector> villager) {

    /** How far a nearest-village anchor looks around the giver when no radius is given. */
    public static final int DEFAULT_NEAREST_RADIUS = 256;
    /** How far a villager anchor looks around the player for its villager. */
    public static final int VILLAGER_SEARCH_RADIUS = 64;

    public enum Type {
        /** The giver's home village, frozen. */
        HOME_VILLAGE,
        /** The village nearest the giver, frozen. */
        NEAREST_VILLAGE,
        /** The village nearest the giver other than its home, frozen. */
        NEAREST_OTHER_VILLAGE,
        /** Where the giver stands now. */
        GIVER_POS,
        /** Where a chosen villager stands now. */
        VILLAGER,
        /** The giver's job site. */
        WORKSTATION,
        /** The giver's bed. */
        BED,
        /** Fixed coordinates. */
        COORDS,
        /** A Townstead building of the giver's village, frozen. */
        TOWNSTEAD_BUILDING;

        public static final Codec<Type> CODEC = Codec.STRING.comapFlatMap(name -> {
            for (Type type : values()) {
                if (type.id().equals(name)) {
                    return DataResult.success(type);
                }
            }
            return DataResult.error(() -> "unknown location anchor '" + name + "'");
        }, Type::id);

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * What is known of the destination for one quest copy right now.
     *
     * @param location present exactly when the status is {@link Status#BOUND}
     */
    public record Binding(Status status, Optional<FrozenLocation> location) {
        public enum Status {
            /** The place is known. */
            BOUND,
            /** A search for it is under way. */
            PENDING,
            /** Nothing was chosen yet. */
            UNBOUND,
            /** The search found nothing. */
            NOT_FOUND,
            /** A live place cannot be read now, e.g. the giver is not loaded. */
            UNAVAILABLE
        }

        static Binding bound(FrozenLocation location) {
            return new Binding(Status.BOUND, Optional.of(location));
        }

        static Binding of(Status status) {
            return new Binding(status, Optional.empty());
        }

        public boolean isBound() {
            return status == Status.BOUND && location.isPresent();
        }
    }

    public static final Codec<LocationAnchor> CODEC = RecordCodecBuilder.<LocationAnchor>create(in -> in.group(
                    Type.CODEC.fieldOf("anchor").forGetter(LocationAnchor::type),
                    StrictCodecs.strictOptional(Codec.intRange(1, 4096), "radius").forGetter(LocationAnchor::radius),
                    StrictCodecs.strictOptional(BlockPos.CODEC, "pos").forGetter(LocationAnchor::pos),
                    StrictCodecs.strictOptional(ResourceLocation.f_135803_, "dimension").forGetter(LocationAnchor::dimension),
                    StrictCodecs.strictOptional(Codec.STRING, "building").forGetter(LocationAnchor::building),
                    StrictCodecs.strictOptional(VillagerSelector.CODEC, "villager").forGetter(LocationAnchor::villager))
            .apply(in, LocationAnchor::new))
            .flatXmap(LocationAnchor::validate, LocationAnchor::validate);

    private static DataResult<LocationAnchor> validate(LocationAnchor anchor) {
        if (anchor.type() == Type.COORDS && anchor.pos().isEmpty()) {
            return DataResult.error(() -> "a 'coords' anchor needs a 'pos'");
        }
        if (anchor.type() == Type.TOWNSTEAD_BUILDING && anchor.building().filter(b -> !b.isBlank()).isEmpty()) {
            return DataResult.error(() -> "a 'townstead_building' anchor needs a 'building' type");
        }
        return DataResult.success(anchor);
    }

    /** Whether the place is chosen once and kept in the quest copy. */
    public boolean freezes() {
        return switch (type) {
            case HOME_VILLAGE, NEAREST_VILLAGE, NEAREST_OTHER_VILLAGE, TOWNSTEAD_BUILDING -> true;
            default -> false;
        };
    }

    public int effectiveNearestRadius() {
        return radius.orElse(DEFAULT_NEAREST_RADIUS);
    }

    /**
     * The key the frozen place and its search are kept under in a quest copy. Two objectives with
     * the same anchor share one place.
     */
    public String fingerprint() {
        return DefinitionFingerprint.of(CODEC, this).map(hash -> hash.substring(0, 16)).orElse(type.id());
    }

    /** The place for this copy, as far as it is known. */
    public Binding binding(ServerPlayer player, ActiveQuest active) {
        if (freezes()) {
            String key = fingerprint();
            FrozenLocation frozen = active.frozenLocation(key);
            if (frozen != null) {
                return Binding.bound(frozen);
            }
            LocationSearch search = active.locationSearch(key);
            if (search == null) {
                return Binding.of(Binding.Status.UNBOUND);
            }
            return Binding.of(search.missed() ? Binding.Status.NOT_FOUND : Binding.Status.PENDING);
        }
        return live(player, active).map(Binding::bound).orElseGet(() -> Binding.of(Binding.Status.UNAVAILABLE));
    }

    /** The zone of the given radius around the place, once the place is known. */
    public Optional<ObjectiveArea> area(ServerPlayer player, ActiveQuest active, int radius) {
        return binding(player, active).location().map(location -> ObjectiveArea.of(type, location, radius));
    }

    /**
     * Chooses and keeps the place for a freezing anchor that has none yet, as seen from the giver.
     * The attempt is recorded as a search, so a miss reads {@link Binding.Status#NOT_FOUND}. Live
     * anchors and places already kept are left as they are.
     */
    public Binding freeze(ServerPlayer player, ActiveQuest active, Entity giver, ServerLevel level) {
        if (!freezes() || active.frozenLocation(fingerprint()) != null) {
            return binding(player, active);
        }
        String key = fingerprint();
        LocationSearch search = LocationSearch.start(giver.m_20183_(), level.m_46472_().m_135782_(), level.m_46467_());
        Optional<FrozenLocation> chosen = choose(player, giver, level);
        if (chosen.isPresent()) {
            active.rebindLocation(key, chosen.get());
        } else {
            active.recordLocationSearch(key, search.miss(level.m_46467_()));
        }
        return binding(player, active);
    }

    /** The place this anchor picks when seen from {@code giver} in {@code level}. */
    public Optional<FrozenLocation> choose(ServerPlayer player, Entity giver, ServerLevel level) {
        ResourceLocation dim = level.m_46472_().m_135782_();
        OptionalInt home = McaCompat.getHomeVillageId(giver);
        return switch (type) {
            case HOME_VILLAGE -> home.isEmpty() ? Optional.empty() : villageCentre(level, home.getAsInt());
            case NEAREST_VILLAGE -> {
                OptionalInt id = McaCompat.findNearestVillageId(level, giver.m_20183_(), effectiveNearestRadius());
                yield id.isEmpty() ? Optional.empty() : villageCentre(level, id.getAsInt());
            }
            case NEAREST_OTHER_VILLAGE -> {
                OptionalInt id = McaCompat.findNearestVillageId(level, giver.m_20183_(), effectiveNearestRadius(), home);
                yield id.isEmpty() ? Optional.empty() : villageCentre(level, id.getAsInt());
            }
            case TOWNSTEAD_BUILDING -> home.isEmpty() ? Optional.empty()
                    : building(player.m_20194_(), dim, home.getAsInt());
            case GIVER_POS -> Optional.of(FrozenLocation.live(giver.m_20183_(), dim, home,
                    FrozenLocation.Provenance.POSITION));
            case VILLAGER -> villager.orElse(VillagerSelector.SELF)
                    .find(level, giver.m_20183_(), giver.m_20148_(), VILLAGER_SEARCH_RADIUS)
                    .map(found -> FrozenLocation.live(found.m_20183_(), dim, McaCompat.getHomeVillageId(found),
                            FrozenLocation.Provenance.POSITION));
            case WORKSTATION -> memory(giver, MemoryModuleType.JOB_SITE, home);
            case BED -> memory(giver, MemoryModuleType.HOME, home);
            case COORDS -> Optional.of(FrozenLocation.live(pos.orElseThrow(), dimension.orElse(dim),
                    OptionalInt.empty(), FrozenLocation.Provenance.POSITION));
        };
    }

    /** Where a live anchor points right now. */
    private Optional<FrozenLocation> live(ServerPlayer player, ActiveQuest active) {
        if (type == Type.COORDS) {
            return Optional.of(FrozenLocation.live(pos.orElseThrow(), dimension.orElse(active.dimension()),
                    OptionalInt.empty(), FrozenLocation.Provenance.POSITION));
        }
        if (type == Type.VILLAGER) {
            ServerLevel level = player.m_284548_();
            return villager.orElse(VillagerSelector.SELF)
                    .find(level, player.m_20183_(), active.villagerUuid(), VILLAGER_SEARCH_RADIUS)
                    .map(found -> FrozenLocation.live(found.m_20183_(), level.m_46472_().m_135782_(),
                            McaCompat.getHomeVillageId(found), FrozenLocation.Provenance.POSITION));
        }
        Entity giver = giver(player.m_20194_(), active);
        if (giver == null || !(giver.m_9236_() instanceof ServerLevel level)) {
            return Optional.empty();
        }
        return choose(player, giver, level);
    }

    @Nullable
    private static Entity giver(@Nullable MinecraftServer server, ActiveQuest active) {
        if (server == null) {
            return null;
        }
        for (ServerLevel level : server.m_129785_()) {
            Entity found = level.m_8791_(active.villagerUuid());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Optional<FrozenLocation> villageCentre(ServerLevel level, int villageId) {
        return McaCompat.villageCenter(level, villageId)
                .map(centre -> FrozenLocation.village(centre, level.m_46472_().m_135782_(), villageId));
    }

    /** The giver's remembered job site or bed, in whatever dimension it lies. */
    private static Optional<FrozenLocation> memory(Entity giver, MemoryModuleType<GlobalPos> memory, OptionalInt home) {
        if (!(giver instanceof LivingEntity living)) {
            return Optional.empty();
        }
        return living.getBrain().getMemory(memory).map(global -> FrozenLocation.live(global.pos(),
                global.dimension().m_135782_(), home, FrozenLocation.Provenance.POSITION));
    }

    /** The first building of the authored type in the village, finished ones first. */
    private Optional<FrozenLocation> building(@Nullable MinecraftServer server, ResourceLocation dim, int villageId) {
        if (server == null) {
            return Optional.empty();
        }
        String wanted = building.orElseThrow();
        List<TownsteadVillageBuilding> buildings = TownsteadBridge.Holder.get()
                .buildings(server, dim, villageId).orElse(List.of());
        return buildings.stream()
                .filter(found -> wanted.equals(String.valueOf(found.type())))
                .sorted((a, b) -> Boolean.compare(b.complete().orElse(false), a.complete().orElse(false)))
                .findFirst()
                .map(found -> new FrozenLocation(found.center(), dim, OptionalInt.of(villageId), false,
                        FrozenLocation.Provenance.BUILDING));
    }

    /** The kind of place, e.g. "the giver's village". */
    public Component describe() {
        return switch (type) {
            case VILLAGER -> Component.m_237110_("mcaquests.anchor.villager",
                    new Object[]{villager.orElse(VillagerSelector.SELF).describe()});
            case COORDS -> Component.m_237110_("mcaquests.anchor.coords", new Object[]{
                    pos.orElseThrow().m_123341_(), pos.orElseThrow().m_123342_(), pos.orElseThrow().m_123343_()});
            case TOWNSTEAD_BUILDING -> Component.m_237110_("mcaquests.anchor.townstead_building",
                    new Object[]{buildingName()});
            default -> Component.m_237115_("mcaquests.anchor." + type.id());
        };
    }

    /**
     * The place as this player knows it: a bound village by its name, the giver's own places with
     * the giver's name, anything else as {@link #describe()}.
     */
    public Component describe(ServerPlayer player, ActiveQuest active, ServerLevel level) {
        switch (type) {
            case GIVER_POS, WORKSTATION, BED -> {
                return Component.m_237110_("mcaquests.anchor." + type.id() + ".of", new Object[]{active.villagerName()});
            }
            case HOME_VILLAGE, NEAREST_VILLAGE, NEAREST_OTHER_VILLAGE -> {
                Optional<FrozenLocation> bound = binding(player, active).location();
                ServerLevel where = bound.map(location -> levelOf(player.m_20194_(), location.dimension())).orElse(null);
                if (bound.isPresent() && bound.get().villageId().isPresent() && where != null) {
                    Optional<String> name = McaCompat.villageName(where, bound.get().villageId().getAsInt());
                    if (name.isPresent()) {
                        return Component.m_237110_("mcaquests.anchor.village_named",
                                new Object[]{Component.m_237113_(name.get())});
                    }
                }
                return describe();
            }
            default -> {
                return describe();
            }
        }
    }

    private Component buildingName() {
        String type = building.orElse("");
        ResourceLocation id = ResourceLocation.m_135820_(type);
        return id != null ? DisplayNames.name(id) : Component.m_237113_(type);
    }

    @Nullable
    private static ServerLevel levelOf(@Nullable MinecraftServer server, ResourceLocation dimension) {
        return server == null ? null : server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dimension));
    }
}
