package dev.selradex.mcaquests.quest.objective;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.StructureManager;

/** Step inside a structure, named by {@code structure} or {@code tag}: onto one of its pieces. */
public record EnterStructureObjective(PlaceTarget structure) implements QuestObjective {

    public static final Codec<EnterStructureObjective> CODEC =
            PlaceTarget.inline("structure").xmap(EnterStructureObjective::new, EnterStructureObjective::structure).codec();

    @Override
    public QuestObjectiveType<?> type() {
        return ObjectiveTypes.ENTER_STRUCTURE;
    }

    @Override
    public int required() {
        return 1;
    }

    /** Called by the progress engine on the player's tick: counts standing in the structure. True when counted. */
    public boolean tick(ServerPlayer player, ObjectiveProgress progress) {
        StructureManager structures = player.m_284548_().structureManager();
        BlockPos at = player.m_20183_();
        if (isSatisfied(player, progress) || !(structure.id().isPresent()
                ? structures.getStructureWithPieceAt(at, structure.key(Registries.STRUCTURE))
                : structures.getStructureWithPieceAt(at, structure.tagKey(Registries.STRUCTURE))).isValid()) {
            return false;
        }
        progress.setCount(1);
        return true;
    }

    @Override
    public Component describe() {
        return Component.m_237110_("mcaquests.objective.enter_structure", structure.describe());
    }
}
