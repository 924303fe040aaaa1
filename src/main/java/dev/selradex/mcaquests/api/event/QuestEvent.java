package dev.selradex.mcaquests.api.event;

import dev.selradex.mcaquests.quest.QuestDefinition;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;

/** A step in a player's quest, posted on the Forge event bus for other mods. */
public abstract class QuestEvent extends Event {
    private final ServerPlayer player;
    @Nullable
    private final Entity villager;
    private final QuestDefinition definition;

    protected QuestEvent(ServerPlayer player, @Nullable Entity villager, QuestDefinition definition) {
        this.player = player;
        this.villager = villager;
        this.definition = definition;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    /** The villager the step happened at; null when there is none. */
    @Nullable
    public Entity getVillager() {
        return villager;
    }

    public QuestDefinition getDefinition() {
        return definition;
    }
}
