package dev.selradex.mcaquests.api.event;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

/** Posted on the Forge event bus when a village situation closes, and how it closed. */
public class SituationResolvedEvent extends Event {

    public enum Resolution {
        /** A player completed the situation's quest. */
        SUCCESS,
        /** Nobody held the quest when its time ran out, or the situation was unloaded. */
        EXPIRED
    }

    private final ResourceLocation definitionId;
    private final Resolution resolution;
    @Nullable
    private final ServerPlayer resolvingPlayer;

    public SituationResolvedEvent(ResourceLocation definitionId, Resolution resolution,
                                  @Nullable ServerPlayer resolvingPlayer) {
        this.definitionId = definitionId;
        this.resolution = resolution;
        this.resolvingPlayer = resolvingPlayer;
    }

    /** The situation's id (its data-pack file). */
    public ResourceLocation getDefinitionId() {
        return definitionId;
    }

    public Resolution getResolution() {
        return resolution;
    }

    /** The player who completed its quest; null unless {@link Resolution#SUCCESS}. */
    @Nullable
    public ServerPlayer getResolvingPlayer() {
        return resolvingPlayer;
    }
}
