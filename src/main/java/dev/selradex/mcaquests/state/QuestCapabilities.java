/*
 * Gives every player a PlayerQuestData through a Forge capability. Registration declares the type
 * on the mod bus. onAttach gives each player entity a Provider that owns one PlayerQuestData and
 * writes it to and reads it from the entity's saved tag. onClone copies the old entity's data into
 * the new one when a player entity is replaced, and get is the server-side lookup.
 */
package dev.selradex.mcaquests.state;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The player's {@link PlayerQuestData}, carried as a Forge capability: attached to every player,
 * saved with it, and taken over by the new player entity after death or a return from the End.
 */
@Mod.EventBusSubscriber(modid = "mcaquests")
public final class QuestCapabilities {

    /**
     * Resolved by Forge from the type in the token; it only becomes usable once Registration has
     * registered PlayerQuestData.
     */
    public static final Capability<PlayerQuestData> PLAYER_QUESTS = CapabilityManager.get(new CapabilityToken<>() {
    });

    /**
     * Name under which the Provider's tag is stored in the player's saved data; changing it would
     * leave existing saves unread.
     */
    private static final ResourceLocation KEY = new ResourceLocation("mcaquests", "player_quests");

    private QuestCapabilities() {
    }

    public static Optional<PlayerQuestData> get(ServerPlayer player) {
        // Empty when no provider is attached or the capability has been invalidated.
        return player.getCapability(PLAYER_QUESTS).resolve();
    }

    @SubscribeEvent
    public static void onAttach(AttachCapabilitiesEvent<Entity> event) {
        if (event.getObject() instanceof Player) {
            event.addCapability(KEY, new Provider());
        }
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        Player original = event.getOriginal();
        // A dead player's capabilities are invalidated before Clone fires, so they are revived to
        // read the old data and invalidated again once copied.
        original.reviveCaps();
        // copyFrom goes through save and load, so the new entity gets objects of its own rather
        // than sharing the old entity's.
        original.getCapability(PLAYER_QUESTS).ifPresent(old ->
                event.getEntity().getCapability(PLAYER_QUESTS).ifPresent(now -> now.copyFrom(old)));
        original.invalidateCaps();
    }

    /** Registers the capability type on the mod bus. */
    @Mod.EventBusSubscriber(modid = "mcaquests", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Registration {
        private Registration() {
        }

        @SubscribeEvent
        public static void onRegister(RegisterCapabilitiesEvent event) {
            event.register(PlayerQuestData.class);
        }
    }

    private static final class Provider implements ICapabilitySerializable<CompoundTag> {
        private final PlayerQuestData data = new PlayerQuestData();
        private final LazyOptional<PlayerQuestData> holder = LazyOptional.of(() -> data);

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
            // Hands out the holder only when asked for PLAYER_QUESTS; the side is ignored.
            return PLAYER_QUESTS.orEmpty(cap, holder);
        }

        @Override
        public CompoundTag serializeNBT() {
            CompoundTag tag = data.save();
            // Runs only after the tag has been built from the data.
            CompletionReceiptDurability.written(data);
            return tag;
        }

        @Override
        public void deserializeNBT(CompoundTag tag) {
            data.load(tag);
        }
    }
}
