/*
 * Quest condition that compares Townstead's authority decision for the player, in the faction
 * governing the villager's home village, against the expected allowed value. It reuses the faction
 * lookup from TownsteadFactionCondition. The configured missing value is returned whenever
 * politics cannot be read or the bridge gives no decision, so a data pack chooses whether
 * unavailable data passes.
 */
package dev.selradex.mcaquests.quest.condition.leaf;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.McaQuests;
import dev.selradex.mcaquests.compat.TownsteadAuthorityView;
import dev.selradex.mcaquests.compat.TownsteadBridge;
import dev.selradex.mcaquests.compat.TownsteadFactionView;
import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.condition.ConditionTypes;
import dev.selradex.mcaquests.quest.condition.QuestCondition;
import dev.selradex.mcaquests.quest.condition.QuestConditionType;
import dev.selradex.mcaquests.quest.condition.QuestContext;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Checks whether the player may act with a capability in the villager's Townstead faction. */
public record TownsteadAuthorityCondition(ResourceLocation capability, boolean allowed, boolean missing)
        implements QuestCondition {
    /**
     * capability is required; allowed defaults to true and missing to false when absent.
     */
    public static final Codec<TownsteadAuthorityCondition> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ResourceLocation.f_135803_.fieldOf("capability").forGetter(TownsteadAuthorityCondition::capability),
            StrictCodecs.strictOptional(Codec.BOOL, "allowed", true)
                    .forGetter(TownsteadAuthorityCondition::allowed),
            StrictCodecs.strictOptional(Codec.BOOL, "missing", false)
                    .forGetter(TownsteadAuthorityCondition::missing)
    ).apply(instance, TownsteadAuthorityCondition::new));

    @Override
    public QuestConditionType<?> type() {
        return ConditionTypes.TOWNSTEAD_AUTHORITY;
    }

    @Override
    public boolean test(QuestContext context) {
        // Unreadable politics yields missing rather than false, unlike the case below where a
        // faction lookup simply finds nothing.
        if (!TownsteadFactionCondition.readable()) return missing;
        Optional<TownsteadFactionView> faction = TownsteadFactionCondition.faction(context);
        // Politics is readable here, so an empty faction means no villager, no server, no home
        // village or no governing faction; this counts as not permitted and passes only when
        // allowed is false.
        if (faction.isEmpty()) return !allowed;
        Optional<TownsteadAuthorityView> decision = TownsteadBridge.Holder.get().mayAct(
                context.player().m_20194_(), context.player().m_20148_(), faction.get().id(), capability);
        // The bridge gave no decision for this capability, so the result falls back to missing.
        if (decision.isEmpty()) return missing;
        McaQuests.LOGGER.debug("[MCA: Quests] Townstead authority {} for {} in {}: {} ({}{})",
                capability, context.player().m_6302_(), faction.get().id(),
                decision.get().allowed(), decision.get().reason(),
                decision.get().grantingBond().map(b -> ", via " + b).orElse(""));
        // With allowed=false, a decision of allowed=false returns true, which lets a quest require
        // that the player may not act.
        return decision.get().allowed() == allowed;
    }

    @Override
    public Component describe() {
        return Component.m_237110_("mcaquests.condition.townstead_authority", capability.toString());
    }
}
