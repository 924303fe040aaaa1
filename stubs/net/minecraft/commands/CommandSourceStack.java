// Stand-in for Minecraft 1.20.1 net.minecraft.commands.CommandSourceStack: who runs a command (a player or the console) and what it is told.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    @Nullable
    private final ServerPlayer player;
    private final String textName;
    private final int permissionLevel;
    private final List<Component> received = new ArrayList<>();

    /** player is null for the console. */
    public CommandSourceStack(MinecraftServer server, @Nullable ServerPlayer player, String textName, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.textName = textName;
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    @Nullable
    public ServerPlayer getPlayer() {
        return player;
    }

    public String getTextName() {
        return textName;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        sendFailure(message.get());
    }

    /** Vanilla paints a failure red; here both kinds are kept alike and reach the player's chat. */
    public void sendFailure(Component message) {
        received.add(message);
        if (player != null) {
            player.m_213846_(message);
        }
    }

    /** Every line this source was told, in order. */
    public List<Component> received() {
        return received;
    }
}
