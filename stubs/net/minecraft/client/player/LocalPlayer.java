// Stand-in for Minecraft 1.20.1 net.minecraft.client.player.LocalPlayer: the client's own player; keeps the messages shown to it.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final List<Component> chat = new ArrayList<>();
    private final List<Component> actionBar = new ArrayList<>();

    public LocalPlayer(ClientLevel level, BlockPos pos, GameProfile profile) {
        super(level, pos, 0.0F, profile);
    }

    /** displayClientMessage: into chat, or above the hotbar when actionBar is true. */
    @Override
    public void m_5661_(Component message, boolean overHotbar) {
        (overHotbar ? actionBar : chat).add(message);
    }
}
