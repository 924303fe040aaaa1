package dev.selradex.mcaquests.quest.objective;

import com.mojang.serialization.Codec;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Stand in a biome, named by {@code biome} or {@code tag}, at the height the player is. */
public record VisitBiomeObjective(PlaceTarget target) implements QuestObjective {

    public static final Codec<VisitBiomeObjective> CODEC =
            PlaceTarget.inline("biome").xmap(VisitBiomeObjective::new, VisitBiomeObjective::target).codec();

    @Override
    public QuestObjectiveType<?> type() {
        return ObjectiveTypes.VISIT_BIOME;
    }

    @Override
    public int required() {
        return 1;
    }

    /** Called by the progress engine on the player's tick: counts standing in the biome. True when counted. */
    public boolean tick(ServerPlayer player, ObjectiveProgress progress) {
        if (isSatisfied(player, progress)
                || !target.matches(player.m_9236_().getBiome(player.m_20183_()), Registries.BIOME)) {
            return false;
        }
        progress.setCount(1);
        return true;
    }

    @Override
    public Component describe() {
        return Component.m_237110_("mcaquests.objective.visit_biome", target.describe());
    }
}
