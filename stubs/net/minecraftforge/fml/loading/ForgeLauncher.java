// Stand-in for Forge 1.20.1's mod loader and the integrated server it starts: one short launcher that plays the host's part.
package net.minecraftforge.fml.loading;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.locale.Language;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.tags.TagLoader;
import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.network.LocalConnection;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Reads META-INF/mods.toml, constructs each @Mod class, registers its @Mod.EventBusSubscriber classes,
 * applies what its mixin config asks of the host (here only the PlayerListAccessor invoker),
 * posts the lifecycle events, loads the data packs, runs an integrated server with a level and a player,
 * ticks and stops. Tests start the mod through {@link #start} as main does.
 */
public final class ForgeLauncher {
    private static final Pattern MOD_ID = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"");
    /** The HUD overlays the mods registered, in drawing order. */
    private static final Map<String, IGuiOverlay> HUD = new LinkedHashMap<>();

    public final MinecraftServer server;
    public final ServerPlayer player;
    /** The @Mod instances by mod id, in mods.toml order. */
    public final Map<String, Object> mods;
    private final Map<String, Path> packs;

    /**
     * What Mixin makes of PlayerList when a mod's mixin config lists the PlayerListAccessor
     * invoker: the list implements it, and the invoker calls PlayerList's save.
     */
    private static final class AccessorPlayerList extends PlayerList implements dev.selradex.mcaquests.mixin.PlayerListAccessor {
        AccessorPlayerList(MinecraftServer server) {
            super(server);
        }

        @Override
        public void mcaquests$savePlayer(ServerPlayer player) {
            save(player);
        }
    }

    private ForgeLauncher(Map<String, Object> mods, Map<String, Path> packs, Set<String> mixins) {
        this.mods = mods;
        this.packs = packs;
        this.server = !mixins.contains("dev.selradex.mcaquests.mixin.PlayerListAccessor") ? new MinecraftServer()
                : new MinecraftServer() {
                    @Override
                    protected PlayerList createPlayerList() {
                        return new AccessorPlayerList(this);
                    }
                };
        ServerLifecycleHooks.setCurrentServer(server);
        reload();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        // Forge posts ServerAboutToStartEvent before ServerStartingEvent; it is not posted here.
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        say("server started with levels " + server.levelKeys());
        this.player = join(UUID.nameUUIDFromBytes("Dev".getBytes(StandardCharsets.UTF_8)), "Dev");
    }

    /** Loads every mod on the class path, then starts the server with the given extra data pack (or none). */
    public static ForgeLauncher start(Path datapack) {
        Map<String, Object> mods = new LinkedHashMap<>();
        Map<String, Path> packs = new LinkedHashMap<>();
        Set<String> mixins = new HashSet<>();
        try {
            for (URL url : java.util.Collections.list(ForgeLauncher.class.getClassLoader().getResources("META-INF/mods.toml"))) {
                Path root = rootOf(url);
                String toml;
                try (InputStream in = url.openStream()) {
                    toml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                for (String section : toml.split("\\[\\[")) {
                    Matcher m = MOD_ID.matcher(section);
                    // A mod id seen again, in this or another mods.toml, is skipped here, while
                    // Forge's loader stops with a duplicate-mod error.
                    if (section.startsWith("mods]]") && m.find() && !mods.containsKey(m.group(1))) {
                        mods.put(m.group(1), load(m.group(1), root));
                        packs.put("mod:" + m.group(1), root);
                        mixins.addAll(mixinsOf(root.resolve(m.group(1) + ".mixins.json")));
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read mods.toml", e);
        }
        Language.inject(Language.loadFrom(packs.values()));
        loadConfigs();
        // Each mod here receives all of its lifecycle events before the next mod starts, while
        // Forge posts each stage to every mod, the setup stages in parallel, before moving on;
        // Forge also posts the InterModEnqueueEvent and InterModProcessEvent stages, which are not
        // posted here.
        for (String modId : mods.keySet()) {
            ModLoadingContext.get().setActiveMod(modId);
            IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
            modBus.post(new RegisterCapabilitiesEvent());
            modBus.post(new FMLCommonSetupEvent());
            if (FMLEnvironment.dist == Dist.CLIENT) {
                modBus.post(new RegisterKeyMappingsEvent());
                RegisterGuiOverlaysEvent overlays = new RegisterGuiOverlaysEvent();
                modBus.post(overlays);
                HUD.putAll(overlays.getOverlays());
                modBus.post(new FMLClientSetupEvent());
            }
            modBus.post(new FMLLoadCompleteEvent());
        }
        if (datapack != null) {
            packs.put("file/" + datapack.getFileName(), datapack);
        }
        return new ForgeLauncher(mods, packs, mixins);
    }

    /**
     * Reads each registered config from {@code config/<modid>-<type>.toml} under the run directory,
     * as Forge does at start and again when a file changes; client configs on the client only.
     */
    public static void loadConfigs() {
        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
            if (config.getType() == ModConfig.Type.CLIENT && FMLEnvironment.dist != Dist.CLIENT) continue;
            try {
                config.getSpec().load(Path.of("config", config.getFileName()));
            } catch (IOException e) {
                throw new IllegalStateException("cannot read config " + config.getFileName(), e);
            }
        }
    }

    private static Object load(String modId, Path root) throws IOException {
        ModList.get().add(modId);
        ModLoadingContext.get().setActiveMod(modId);
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(file).toString().replace('/', '.').replace('\\', '.');
                try {
                    classes.add(Class.forName(name.substring(0, name.length() - 6), false, ForgeLauncher.class.getClassLoader()));
                } catch (ClassNotFoundException | LinkageError skipped) {
                    // not loadable on this side
                }
            }
        }
        Object instance = null;
        for (Class<?> cls : classes) {
            Mod mod = cls.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) {
                try {
                    instance = cls.getConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot construct " + cls.getName(), e);
                }
                System.out.println("[launcher] constructed " + cls.getName() + " for mod " + modId);
            }
        }
        if (instance == null) {
            throw new IllegalStateException("no @Mod class for " + modId);
        }
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        for (Class<?> cls : classes) {
            Mod.EventBusSubscriber sub = cls.getAnnotation(Mod.EventBusSubscriber.class);
            // A subscriber whose modid is left empty never matches here and is not registered,
            // while Forge registers it for the mod being loaded from that file.
            if (sub == null || !sub.modid().equals(modId)
                    || !Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) {
                continue;
            }
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(cls);
            System.out.println("[launcher] registered " + cls.getSimpleName() + " on the " + sub.bus() + " bus");
        }
        return instance;
    }

    /** The mixin classes a mod's mixin config lists, by full name. */
    private static Set<String> mixinsOf(Path config) throws IOException {
        // The config is looked for only at <modid>.mixins.json in the mod root, while Forge takes
        // mixin config names from the jar manifest's MixinConfigs entry.
        if (!Files.exists(config)) {
            return Set.of();
        }
        JsonObject json = JsonParser.parseString(Files.readString(config)).getAsJsonObject();
        Set<String> names = new HashSet<>();
        // Only the common mixins list is read, while Mixin also applies a config's client list on
        // the client and its server list on a dedicated server.
        json.getAsJsonArray("mixins").forEach(e -> names.add(json.get("package").getAsString() + "." + e.getAsString()));
        return names;
    }

    private static Path rootOf(URL url) throws IOException {
        URI uri = URI.create(url.toString());
        if ("jar".equals(uri.getScheme())) {
            return FileSystems.newFileSystem(uri, Map.of()).getPath("/");
        }
        return Path.of(uri).getParent().getParent();
    }

    /** Loads the data packs as /reload does: tags, then every listener that AddReloadListenerEvent collects. */
    public void reload() {
        MultiPackResourceManager resources = new MultiPackResourceManager(packs);
        TagLoader.loadAndBindBuiltIn(resources);
        AddReloadListenerEvent event = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(event);
        for (PreparableReloadListener listener : event.getListeners()) {
            // The executors here run every step at once on the calling thread, and the barrier
            // passes straight through, while the game prepares on a worker pool and applies on the
            // main thread.
            listener.reload(CompletableFuture::completedFuture, resources, InactiveProfiler.INSTANCE,
                    InactiveProfiler.INSTANCE, Runnable::run, Runnable::run).join();
        }
        MinecraftForge.EVENT_BUS.post(new TagsUpdatedEvent(server.registryAccess(), false));
        say("data packs loaded: " + packs.keySet());
    }

    /** A player joins the integrated server; the first one (and its later logins) is the local client's. */
    public ServerPlayer join(UUID id, String name) {
        ServerPlayer joined = new ServerPlayer(server, server.overworld(), new GameProfile(id, name));
        server.m_6846_().placeNewPlayer(joined);
        if (LocalConnection.serverPlayer() == null || LocalConnection.serverPlayer().m_20148_().equals(id)) {
            LocalConnection.setServerPlayer(joined);
            server.setSingleplayerProfile(joined.m_36316_());
            if (FMLEnvironment.dist == Dist.CLIENT) {
                Minecraft mc = Minecraft.m_91087_();
                mc.f_91073_ = new ClientLevel(joined.m_9236_().m_46472_());
                mc.f_91074_ = new LocalPlayer(mc.f_91073_, joined.m_20183_(), new GameProfile(id, name));
                post(new ClientPlayerNetworkEvent.LoggingIn(mc.f_91074_));
            }
        }
        post(new PlayerEvent.PlayerLoggedInEvent(joined));
        say(name + " joined");
        return joined;
    }

    /** Runs game ticks with their tick events. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // All START events of one tick are posted before the server ticks, and all END events
            // after it; in the game each level's and player's events wrap that level's or player's
            // own update, and the client ticks on its own thread, not between server ticks as it
            // does here.
            for (TickEvent.Phase phase : TickEvent.Phase.values()) {
                if (phase == TickEvent.Phase.END) {
                    server.tick();
                }
                post(new TickEvent.ServerTickEvent(phase, () -> false, server));
                for (ServerLevel level : server.m_129785_()) {
                    post(new TickEvent.LevelTickEvent(net.minecraftforge.fml.LogicalSide.SERVER, phase, level, () -> false));
                }
                for (ServerPlayer each : List.copyOf(server.m_6846_().m_11314_())) {
                    post(new TickEvent.PlayerTickEvent(phase, each));
                }
                if (FMLEnvironment.dist == Dist.CLIENT) {
                    if (phase == TickEvent.Phase.END) {
                        Minecraft.m_91087_().tick();
                    }
                    post(new TickEvent.ClientTickEvent(phase));
                }
            }
        }
    }

    /** Runs a typed command line as the source; returns the lines the source was told. */
    public List<Component> runCommand(CommandSourceStack source, String line) {
        int before = source.received().size();
        server.getCommands().performPrefixedCommand(source, line);
        return List.copyOf(source.received().subList(before, source.received().size()));
    }

    /** The local client leaves, then the server stops; its player list logs every player out. */
    public void stop() {
        if (FMLEnvironment.dist == Dist.CLIENT) {
            Minecraft mc = Minecraft.m_91087_();
            post(new ClientPlayerNetworkEvent.LoggingOut(mc.f_91074_));
            mc.m_91152_(null);
            mc.f_91074_ = null;
            mc.f_91073_ = null;
        }
        post(new ServerStoppingEvent(server));
        server.stopServer();
        post(new ServerStoppedEvent(server));
        LocalConnection.setServerPlayer(null);
        ServerLifecycleHooks.setCurrentServer(null);
        say("server stopped");
    }

    /** Saves the open screen, or the HUD overlays over a black world when none is open, as a PNG. */
    public void screenshot(Path file) throws IOException {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ != null) {
            mc.saveScreenshot(file);
            return;
        }
        int width = mc.getWindow().getGuiScaledWidth();
        int height = mc.getWindow().getGuiScaledHeight();
        GuiGraphics graphics = new GuiGraphics(width, height, 2);
        ForgeGui gui = new ForgeGui();
        HUD.values().forEach(overlay -> overlay.render(gui, graphics, 0.0F, width, height));
        graphics.save(file);
    }

    private static void post(Event event) {
        MinecraftForge.EVENT_BUS.post(event);
    }

    private void say(String line) {
        System.out.println("[launcher] " + line);
    }

    public static void main(String[] args) throws IOException {
        Path datapack = null;
        Path screenshot = null;
        int ticks = 20;
        boolean console = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--console" -> console = true;
                case "--datapack" -> datapack = Path.of(args[++i]);
                case "--ticks" -> ticks = Integer.parseInt(args[++i]);
                case "--screenshot" -> screenshot = Path.of(args[++i]);
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        ForgeLauncher game = start(datapack);
        game.tick(ticks);
        game.say("ticked " + ticks + " times");
        if (screenshot != null) {
            game.screenshot(screenshot);
            game.say("screenshot saved to " + screenshot);
        }
        if (console) {
            // As a dedicated server's console: each line typed runs with permission level 4, until stop or end of input.
            CommandSourceStack source = new CommandSourceStack(game.server, null, "Server", 4);
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null && !line.strip().equals("stop"); ) {
                    if (!line.isBlank()) {
                        game.runCommand(source, line.strip()).forEach(reply -> System.out.println(reply.getString()));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read the console", e);
            }
        }
        game.stop();
    }
}
