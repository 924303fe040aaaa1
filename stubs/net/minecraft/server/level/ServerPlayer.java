// Stand-in for Minecraft 1.20.1 net.minecraft.server.level.ServerPlayer: a connected player; keeps the messages sent to it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    /** server */
    public final MinecraftServer f_8924_;
    private final List<Component> receivedMessages = new ArrayList<>();
    private final List<Component> actionBarMessages = new ArrayList<>();
    private GameType gameMode = GameType.SURVIVAL;
    private boolean disconnected;

    /** A player at the level's origin (0, 64, 0 in the overworld); PlayerList.placeNewPlayer adds it to its level. */
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, new BlockPos(0, Math.max(64, level.getMinBuildHeight()), 0), 0.0F, profile);
        this.f_8924_ = server;
    }

    @Override
    public MinecraftServer m_20194_() {
        return f_8924_;
    }

    /** serverLevel */
    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    @Override
    public boolean m_5833_() {
        return gameMode == GameType.SPECTATOR;
    }

    /** sendSystemMessage: kept in receivedMessages(). */
    @Override
    public void m_213846_(Component message) {
        receivedMessages.add(message);
    }

    /** displayClientMessage: a chat line is kept in receivedMessages(), an action bar line in actionBarMessages(). */
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        (actionBar ? actionBarMessages : receivedMessages).add(message);
    }

    /** Chat lines this player was sent, oldest first. */
    public List<Component> receivedMessages() {
        return Collections.unmodifiableList(receivedMessages);
    }

    /** Action bar lines this player was sent, oldest first. */
    public List<Component> actionBarMessages() {
        return Collections.unmodifiableList(actionBarMessages);
    }

    /** hasDisconnected */
    public boolean m_9232_() {
        return disconnected;
    }

    public void disconnect() {
        disconnected = true;
    }

    /** Moves the player, into another level when it is not the current one. */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != m_9236_()) {
            m_284548_().removePlayerImmediately(this, Entity.RemovalReason.CHANGED_DIMENSION);
            unsetRemoved();
            setLevel(level);
            moveTo(x, y, z, yRot, xRot);
            level.addDuringTeleport(this);
        } else {
            moveTo(x, y, z, yRot, xRot);
        }
    }
}
