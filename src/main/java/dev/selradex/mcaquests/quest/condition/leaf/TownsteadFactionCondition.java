/*
 * Quest condition that matches the faction governing the villager's home village against optional
 * kinds, a minimum legitimacy and bands. Each empty filter is skipped, so with none set any found
 * faction passes. readable() and faction() are package-visible and are also used by
 * TownsteadAuthorityCondition. Both return early before querying the bridge when politics is
 * unavailable.
 */
package dev.selradex.mcaquests.quest.condition.leaf;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.compat.McaCompat;
import dev.selradex.mcaquests.compat.TownsteadBridge;
import dev.selradex.mcaquests.compat.TownsteadCapability;
import dev.selradex.mcaquests.compat.TownsteadFactionView;
import dev.selradex.mcaquests.compat.TownsteadFeatureAvailability;
import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.condition.ConditionTypes;
import dev.selradex.mcaquests.quest.condition.QuestCondition;
import dev.selradex.mcaquests.quest.condition.QuestConditionType;
import dev.selradex.mcaquests.quest.condition.QuestContext;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.OptionalInt;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.ExtraCodecs;

/**
 * Qualifies by the kind, legitimacy and band of the Townstead faction governing the villager's home village.
 */
public record TownsteadFactionCondition(List<ResourceLocation> kinds, Optional<Integer> minimumLegitimacy,
                                        List<String> bands, boolean missing) implements QuestCondition {
    /**
     * Absent kinds and bands default to empty lists, which turns those filters off; missing
     * defaults to false and minimum_legitimacy to empty.
     */
    public static final Codec<TownsteadFactionCondition> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            StrictCodecs.strictOptional(ResourceLocation.f_135803_.listOf(), "kinds", List.of())
                    .forGetter(TownsteadFactionCondition::kinds),
            StrictCodecs.strictOptional(ExtraCodecs.m_269197_(0, 100), "minimum_legitimacy")
                    .forGetter(TownsteadFactionCondition::minimumLegitimacy),
            StrictCodecs.strictOptional(Codec.STRING.listOf(), "bands", List.of())
                    .forGetter(TownsteadFactionCondition::bands),
            StrictCodecs.strictOptional(Codec.BOOL, "missing", false)
                    .forGetter(TownsteadFactionCondition::missing)
    ).apply(instance, TownsteadFactionCondition::new));

    /**
     * kinds is copied into an unmodifiable list; declared bands are lower-cased, but the faction's
     * own band is compared as returned.
     */
    public TownsteadFactionCondition {
        kinds = List.copyOf(kinds);
        bands = bands.stream().map(b -> b.toLowerCase(Locale.ROOT)).toList();
    }

    @Override
    public QuestConditionType<?> type() {
        return ConditionTypes.TOWNSTEAD_FACTION;
    }

    @Override
    public boolean test(QuestContext context) {
        Optional<TownsteadFactionView> faction = faction(context);
        // Only unreadable politics falls back to missing; when politics is readable, a lookup with
        // no faction (no villager, no home village, or no governing faction) always fails.
        if (faction.isEmpty()) return readable() ? false : missing;
        TownsteadFactionView f = faction.get();
        if (!kinds.isEmpty() && !kinds.contains(f.kind())) return false;
        // When a minimum is set, a faction without a legitimacy value fails; with minimum 40,
        // legitimacy 35 fails and 40 passes.
        if (minimumLegitimacy.isPresent() && (f.legitimacy().isEmpty()
                || f.legitimacy().getAsInt() < minimumLegitimacy.get())) return false;
        // When bands are listed, a faction without a band fails.
        return bands.isEmpty() || f.band().map(bands::contains).orElse(false);
    }

    /**
     * All three must hold: the bridge is available, it grants READ_POLITICS, and the politics
     * system is enabled.
     */
    static boolean readable() {
        TownsteadBridge bridge = TownsteadBridge.Holder.get();
        return bridge.isAvailable() && bridge.has(TownsteadCapability.READ_POLITICS)
                && TownsteadFeatureAvailability.systemEnabled("politics");
    }

    /**
     * The home village id comes from the villager through McaCompat; the settlement lookup is
     * keyed by the villager's dimension location and that id on the player's server.
     */
    static Optional<TownsteadFactionView> faction(QuestContext context) {
        if (!readable() || context.villager() == null || context.player().m_20194_() == null) return Optional.empty();
        OptionalInt home = McaCompat.getHomeVillageId(context.villager());
        if (home.isEmpty()) return Optional.empty();
        return TownsteadBridge.Holder.get().settlementFaction(context.player().m_20194_(),
                context.villager().m_9236_().m_46472_().m_135782_(), home.getAsInt());
    }

    @Override
    public Component describe() {
        return Component.m_237115_("mcaquests.condition.townstead_faction");
    }
}
