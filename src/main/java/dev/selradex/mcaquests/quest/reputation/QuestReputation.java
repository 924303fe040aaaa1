package dev.selradex.mcaquests.quest.reputation;

import dev.selradex.mcaquests.compat.McaCompat;
import dev.selradex.mcaquests.quest.situation.VillagePlace;

import java.util.Optional;
import java.util.OptionalInt;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/** Which community a villager's standing counts toward. */
public final class QuestReputation {

    private QuestReputation() {
    }

    /** The villager's home village in its level; empty when it has none. */
    public static Optional<VillagePlace> resolve(Entity villager) {
        OptionalInt home = McaCompat.getHomeVillageId(villager);
        return home.isPresent() && villager.m_9236_() instanceof ServerLevel level
                ? Optional.of(new VillagePlace(level, home.getAsInt())) : Optional.empty();
    }
}
