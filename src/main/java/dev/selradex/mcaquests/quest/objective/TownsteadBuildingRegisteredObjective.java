/*
 * Counts complete buildings of one type in the quest's accepted village, reading them from the
 * Townstead bridge on each poll. matching() filters the bridge's building list. When new or
 * upgraded buildings are required, freezeBaseline() records the matching buildings once as packed
 * id/size pairs in the progress extras, and poll() checks the live list against that record with
 * isNew(). poll() rewrites the stored count whenever the capped total differs, so it can fall as
 * well as rise, and it returns true only on a change.
 */
package dev.selradex.mcaquests.quest.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.api.PollingObjective;
import dev.selradex.mcaquests.compat.TownsteadBridge;
import dev.selradex.mcaquests.compat.TownsteadCapability;
import dev.selradex.mcaquests.compat.TownsteadVillageBuilding;
import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.state.ActiveQuest;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ExtraCodecs;

/**
 * Has {@code count} complete buildings of one type registered in the accepted village, as Townstead
 * registers them (no checklist of our own). With {@code require_new_or_upgraded}, only buildings
 * missing or smaller at acceptance count. The count follows the village both ways.
 */
public record TownsteadBuildingRegisteredObjective(ResourceLocation building, int count, boolean requireNewOrUpgraded)
        implements PollingObjective, TownsteadObjectives.VillageScoped {

    /** Matching buildings at acceptance, each as {@code id << 32 | size}. */
    static final String K_BEFORE = "townstead_buildings_before";

    /**
     * When left out, count defaults to 1 and require_new_or_upgraded to false.
     */
    public static final Codec<TownsteadBuildingRegisteredObjective> CODEC = RecordCodecBuilder.create(i -> i.group(
            ResourceLocation.f_135803_.fieldOf("building").forGetter(TownsteadBuildingRegisteredObjective::building),
            StrictCodecs.strictOptional(ExtraCodecs.f_144629_, "count", 1).forGetter(TownsteadBuildingRegisteredObjective::count),
            StrictCodecs.strictOptional(Codec.BOOL, "require_new_or_upgraded", false)
                    .forGetter(TownsteadBuildingRegisteredObjective::requireNewOrUpgraded)
    ).apply(i, TownsteadBuildingRegisteredObjective::new));

    @Override
    public QuestObjectiveType<?> type() {
        return ObjectiveTypes.TOWNSTEAD_BUILDING_REGISTERED;
    }

    @Override
    public Set<TownsteadCapability> requiredCapabilities() {
        return Set.of(TownsteadCapability.READ_BUILDING);
    }

    @Override
    public int required() {
        return count;
    }

    /** The complete buildings of this type, or empty when the village cannot be read. */
    private Optional<List<TownsteadVillageBuilding>> matching(ServerPlayer player, ActiveQuest active) {
        // A building whose completeness is not reported is treated as complete. An unreadable
        // village (no accepted village, or no list from the bridge) gives empty rather than an
        // empty list.
        return TownsteadVillageRef.accepted(active).flatMap(v -> TownsteadBridge.Holder.get()
                .buildings(player.m_20194_(), v.dimension(), v.villageId())).map(list -> list.stream()
                .filter(b -> building.equals(b.type()) && b.complete().orElse(true)).toList());
    }

    @Override
    public void freezeBaseline(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress, ServerLevel level) {
        if (!requireNewOrUpgraded || progress.extra().m_128441_(K_BEFORE)) return;
        // Puts the id in the high 32 bits and the size in the low 32; the mask keeps a negative
        // size from filling the high bits. Example: id 3 with size 12 packs as 3 << 32 | 12. An
        // unreadable village stores nothing, so the next poll tries again.
        matching(player, active).ifPresent(list -> progress.extra().putLongArray(K_BEFORE,
                list.stream().mapToLong(b -> (long) b.id() << 32 | b.size() & 0xFFFFFFFFL).toArray()));
    }

    @Override
    public boolean poll(ServerPlayer player, ActiveQuest quest, ObjectiveProgress progress) {
        // The first poll without a recorded list only records it and reports no change, so
        // buildings already present never count as new.
        if (requireNewOrUpgraded && !progress.extra().m_128441_(K_BEFORE)) {
            freezeBaseline(player, quest, progress, (ServerLevel) player.m_9236_());
            return false;
        }
        Optional<List<TownsteadVillageBuilding>> found = matching(player, quest);
        // An unreadable village leaves progress as it was instead of dropping it to 0.
        if (found.isEmpty()) return false;
        long[] before = progress.extra().getLongArray(K_BEFORE);
        // Without require_new_or_upgraded the before list is ignored and every matching building
        // counts.
        int counted = (int) found.get().stream().filter(b -> !requireNewOrUpgraded || isNew(b, before)).count();
        int shown = Math.min(count, counted);
        if (shown == progress.count()) return false;
        progress.setCount(shown);
        return true;
    }

    private static boolean isNew(TownsteadVillageBuilding b, long[] before) {
        for (long entry : before) {
            // Example: id 3 was recorded at size 12; it now counts at size 15 but not at size 12.
            // An id missing from the record counts as new.
            if ((int) (entry >> 32) == b.id()) return b.size() > (int) entry;
        }
        return true;
    }

    @Override
    public Component describe() {
        return Component.m_237110_(requireNewOrUpgraded ? "mcaquests.objective.townstead_building_registered.new"
                : "mcaquests.objective.townstead_building_registered", count,
                Component.m_264568_("buildingType." + building.m_135827_() + "." + building.m_135815_(),
                        building.m_135815_().replace('_', ' ')));
    }
}
