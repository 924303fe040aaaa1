/*
 * Registers a per-player quest data attachment under the "mcaquests" namespace and exposes a
 * lookup for it; the attachment is serializable, built from PlayerQuestData's constructor, and
 * carried over on death.
 */
package dev.selradex.mcaquests.state;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class QuestAttachments {
    private QuestAttachments() {}

    public static final DeferredRegister<AttachmentType<?>> REGISTER =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "mcaquests");

    /**
     * Calling get() only works once REGISTER has run during registration.
     */
    public static final Supplier<AttachmentType<PlayerQuestData>> PLAYER_QUESTS =
            REGISTER.register("player_quests", () ->
                    AttachmentType.serializable(PlayerQuestData::new).copyOnDeath().build());

    /**
     * Same namespace and path that REGISTER assigns to PLAYER_QUESTS.
     */
    public static final ResourceLocation ID =
            ResourceLocation.fromNamespaceAndPath("mcaquests", "player_quests");

    /** Returns the player's quest data attachment. */
    public static Optional<PlayerQuestData> get(Player player) {
        // The result is never empty, because getData creates a default instance when none exists.
        return Optional.of(player.getData(PLAYER_QUESTS));
    }
}
