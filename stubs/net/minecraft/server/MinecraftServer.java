// Stand-in for Minecraft 1.20.1 net.minecraft.server.MinecraftServer: the levels, the player list, the tick counter and the task queue.
package net.minecraft.server;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

/**
 * A server with the overworld, the nether and the end. The thread that constructs it is its server thread:
 * execute() runs a task at once there (or once the server stopped) and queues it from any other thread.
 */
public class MinecraftServer implements Executor {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();
    private final RecipeManager recipeManager = new RecipeManager();
    private final Commands commands = new Commands();
    private final RegistryAccess registryAccess;
    private final PlayerList playerList;
    private final Thread serverThread;
    @Nullable
    private GameProfile singleplayerProfile;
    private volatile boolean running = true;
    private int tickCount;

    public MinecraftServer() {
        Bootstrap.bootStrap();
        this.serverThread = Thread.currentThread();
        this.registryAccess = new RegistryAccess(BuiltInRegistries.f_257033_, BuiltInRegistries.f_256975_,
                BuiltInRegistries.f_256780_);
        for (ResourceKey<Level> dimension : java.util.List.of(Level.f_46428_, Level.NETHER, Level.END)) {
            levels.put(dimension, new ServerLevel(this, dimension));
        }
        this.playerList = createPlayerList();
    }

    /** The player list; a subclass (the launcher's, applying a mod's mixin) may give its own. */
    protected PlayerList createPlayerList() {
        return new PlayerList(this);
    }

    /** getLevel: null for a dimension this server does not have. */
    @Nullable
    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.f_46428_);
    }

    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() {
        return Collections.unmodifiableCollection(levels.values());
    }

    public Set<ResourceKey<Level>> levelKeys() {
        return Collections.unmodifiableSet(levels.keySet());
    }

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    /** getTickCount */
    public int m_129921_() {
        return tickCount;
    }

    /** isSingleplayer: true once a single-player profile is set (an integrated server). */
    public boolean m_129792_() {
        return singleplayerProfile != null;
    }

    public void setSingleplayerProfile(@Nullable GameProfile profile) {
        this.singleplayerProfile = profile;
    }

    /** isSameThread */
    public boolean m_18695_() {
        return Thread.currentThread() == serverThread;
    }

    @Override
    public void execute(Runnable task) {
        if (running && !m_18695_()) {
            pendingTasks.add(task);
        } else {
            task.run();
        }
    }

    /** Runs the tasks queued from other threads. */
    public void runAllTasks() {
        Runnable task;
        while ((task = pendingTasks.poll()) != null) {
            task.run();
        }
    }

    /** One server tick: the counter advances, every level ticks, and every 6000 ticks the players are saved. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickCount++;
        tickChildren(hasTimeLeft);
        if (tickCount % 6000 == 0) {
            playerList.saveAll();
        }
    }

    public void tickChildren(BooleanSupplier hasTimeLeft) {
        for (ServerLevel level : levels.values()) {
            level.tick(hasTimeLeft);
        }
    }

    /** Queued tasks, then one server tick. */
    public void tick() {
        runAllTasks();
        tickServer(() -> false);
    }

    /** Saves and logs out every player, saves the levels' data, and stops. */
    public void stopServer() {
        runAllTasks();
        playerList.removeAll();
        for (ServerLevel level : levels.values()) {
            level.getDataStorage().save();
        }
        running = false;
    }
}
