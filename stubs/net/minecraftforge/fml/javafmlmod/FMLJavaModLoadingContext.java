// Stand-in for Forge 1.20.1 net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext: each mod's own MOD event bus.
package net.minecraftforge.fml.javafmlmod;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;

public final class FMLJavaModLoadingContext {
    private static final Map<String, FMLJavaModLoadingContext> BY_MOD = new ConcurrentHashMap<>();

    private final IEventBus modEventBus = new EventBus();

    private FMLJavaModLoadingContext() {
    }

    /** The context of the active mod (ModLoadingContext.setActiveMod); created with its bus on first use. */
    public static FMLJavaModLoadingContext get() {
        return BY_MOD.computeIfAbsent(ModLoadingContext.get().getActiveNamespace(), id -> new FMLJavaModLoadingContext());
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }
}
