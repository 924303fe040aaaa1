// Stand-in for Minecraft 1.20.1 net.minecraft.server.players.PlayerList: the server's online players; saves them in memory.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new HashMap<>();
    private final Map<UUID, CompoundTag> savedPlayers = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** Logs the player in: its saved data (if any) is loaded, and it joins the list and its level. */
    public void placeNewPlayer(ServerPlayer player) {
        load(player);
        players.add(player);
        playersByUUID.put(player.m_20148_(), player);
        player.m_284548_().addNewPlayer(player);
    }

    /** The player's saved data, loaded into it; null for a player never saved. */
    @Nullable
    public CompoundTag load(ServerPlayer player) {
        CompoundTag saved = savedPlayers.get(player.m_20148_());
        if (saved != null) {
            player.load(saved.copy());
        }
        return saved;
    }

    /** Saves the player's data (vanilla writes playerdata/<uuid>.dat; here it is kept in memory). */
    protected void save(ServerPlayer player) {
        savedPlayers.put(player.m_20148_(), player.saveWithoutId(new CompoundTag()));
    }

    public void saveAll() {
        players.forEach(this::save);
    }

    /** Logs the player out: saved, disconnected, taken out of its level and the list. */
    /** As Forge patches it: the logout event comes first. */
    public void remove(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        save(player);
        player.disconnect();
        player.m_284548_().removePlayerImmediately(player, net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
        playersByUUID.remove(player.m_20148_(), player);
    }

    public void removeAll() {
        new ArrayList<>(players).forEach(this::remove);
    }

    /** getPlayers */
    public List<ServerPlayer> m_11314_() {
        return players;
    }

    /** getPlayer(UUID) */
    @Nullable
    public ServerPlayer m_11259_(UUID uuid) {
        return playersByUUID.get(uuid);
    }

    @Nullable
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.m_36316_().getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }
}
