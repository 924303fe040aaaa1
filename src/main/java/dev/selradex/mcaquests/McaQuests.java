package dev.selradex.mcaquests;

import dev.selradex.mcaquests.network.QuestNetwork;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's entry point. Forge constructs it once; it registers the config and the network
 * channel. The event handlers register themselves through {@code @Mod.EventBusSubscriber}.
 */
@Mod(McaQuests.MOD_ID)
public final class McaQuests {
    public static final String MOD_ID = "mcaquests";
    public static final Logger LOGGER = LoggerFactory.getLogger("MCA Quests");

    public McaQuests() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, McaQuestsConfig.COMMON_SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, McaQuestsConfig.CLIENT_SPEC);
        QuestNetwork.register();
    }
}
