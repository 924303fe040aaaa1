/*
 * On common setup, registers a QuestsLegacyImportProvider with the MCA Reputation API, but only
 * when that mod is loaded.
 */
package dev.selradex.mcaquests.compat.reputation;

import dev.selradex.mcareputation.api.McaReputationApi;

import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

/** Hands the legacy standing import to the MCA Reputation mod when it is installed. */
@Mod.EventBusSubscriber(modid = "mcaquests", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ReputationCompat {

    public static final String MOD_ID = "mcareputation";

    private ReputationCompat() {
    }

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        if (ModList.get().isLoaded(MOD_ID)) {
            // enqueueWork runs the registration on the main thread after the parallel setup event,
            // rather than inside it.
            event.enqueueWork(() -> McaReputationApi.registerLegacyImportProvider(new QuestsLegacyImportProvider()));
        }
    }
}
