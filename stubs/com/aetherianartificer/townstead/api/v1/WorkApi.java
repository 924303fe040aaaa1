// Stand-in for Townstead's v1 API com.aetherianartificer.townstead.api.v1.WorkApi: worksites, their orders and each village's stock.
package com.aetherianartificer.townstead.api.v1;

import com.aetherianartificer.townstead.api.v1.model.OrderSnapshot;
import com.aetherianartificer.townstead.api.v1.model.VillageId;
import com.aetherianartificer.townstead.api.v1.model.WorksiteSnapshot;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class WorkApi {
    /** Worksites by id. */
    public final Map<Long, WorksiteSnapshot> sites = new ConcurrentHashMap<>();
    /** Orders by worksite id. */
    public final Map<Long, List<OrderSnapshot>> orderLists = new ConcurrentHashMap<>();
    /** Item counts held in each village's storage; a village without an entry has no readable stock. */
    public final Map<VillageId, Map<ResourceLocation, Integer>> stock = new ConcurrentHashMap<>();

    public List<WorksiteSnapshot> worksites(MinecraftServer server, VillageId village) {
        return sites.values().stream().filter(s -> s.village().equals(Optional.of(village))).toList();
    }

    public Optional<WorksiteSnapshot> worksite(MinecraftServer server, long id) {
        return Optional.ofNullable(sites.get(id));
    }

    public List<OrderSnapshot> orders(MinecraftServer server, long worksite) {
        return orderLists.getOrDefault(worksite, List.of());
    }

    public OptionalInt countItem(ServerLevel level, VillageId village, ResourceLocation item) {
        Map<ResourceLocation, Integer> held = stock.get(village);
        return held == null ? OptionalInt.empty() : OptionalInt.of(held.getOrDefault(item, 0));
    }

    public OptionalInt countTag(ServerLevel level, VillageId village, ResourceLocation tag) {
        Map<ResourceLocation, Integer> held = stock.get(village);
        if (held == null) return OptionalInt.empty();
        TagKey<Item> key = TagKey.create(Registries.ITEM, tag);
        return OptionalInt.of(held.entrySet().stream()
                .filter(e -> new ItemStack(ForgeRegistries.ITEMS.getValue(e.getKey())).is(key))
                .mapToInt(Map.Entry::getValue).sum());
    }
}
