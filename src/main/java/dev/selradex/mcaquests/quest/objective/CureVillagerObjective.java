package dev.selradex.mcaquests.quest.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.target.ItemTarget;
import dev.selradex.mcaquests.quest.target.VillagerSelector;
import dev.selradex.mcaquests.state.ActiveQuest;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Cure an infected villager with {@code cure_item}. The villager is infected while hostile (its
 * zombie form); once seen infected the cure is awaited, and seeing it well again completes it.
 */
public record CureVillagerObjective(VillagerSelector villager, ItemTarget cureItem) implements VillagerObjective {

    /** Extra-data flag: the villager was seen infected. */
    static final String K_SEEN_INFECTED = "seen_infected";

    public static final Codec<CureVillagerObjective> CODEC = RecordCodecBuilder.create(in -> in.group(
            StrictCodecs.strictOptional(VillagerSelector.CODEC, "villager", VillagerSelector.SELF)
                    .forGetter(CureVillagerObjective::villager),
            StrictCodecs.strictOptional(ItemTarget.CODEC, "cure_item",
                    ItemTarget.of(new ResourceLocation("minecraft", "golden_apple")))
                    .forGetter(CureVillagerObjective::cureItem))
            .apply(in, CureVillagerObjective::new));

    @Override
    public QuestObjectiveType<?> type() {
        return ObjectiveTypes.CURE_VILLAGER;
    }

    @Override
    public VillagerSelector targetSelector() {
        return villager;
    }

    @Override
    public int required() {
        return 1;
    }

    /** Called by the progress engine on the player's tick: notes the infection, then the cure. True when changed. */
    public boolean observe(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress, ServerLevel level) {
        Optional<LivingEntity> patient = highlightTarget(player, active, progress, level);
        if (isSatisfied(player, progress) || patient.isEmpty()) {
            return false;
        }
        boolean seen = progress.extra().m_128471_(K_SEEN_INFECTED);
        if (ObjectiveSupport.isHostile(patient.get())) {
            progress.extra().m_128379_(K_SEEN_INFECTED, true);
            return !seen;
        }
        if (seen) {
            progress.setCount(1);
        }
        return seen;
    }

    @Override
    public Component describe(Component who) {
        return Component.m_237110_("mcaquests.objective.cure_villager", who, cureItem.describe());
    }
}
