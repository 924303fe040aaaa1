package dev.selradex.mcaquests;

import forge.net.mca.entity.VillagerEntityMCA;
import forge.net.mca.server.world.data.Village;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.loading.ForgeLauncher;

/**
 * The shared fixture: the mod started through the Forge stand-in's launcher, as Forge starts it,
 * with one data pack folder of src/test/resources/packs. Each test class runs in a JVM of its own
 * (see the pom), so each starts the game once.
 */
public final class TestGame {
    private TestGame() {}

    /** Starts the game with the data pack {@code packs/<pack>}, or only the mod's own when null. */
    public static ForgeLauncher start(String pack) {
        return ForgeLauncher.start(pack == null ? null : Path.of("src/test/resources/packs", pack));
    }

    public static Village village(ForgeLauncher game, String name) {
        return Village.create(game.server.overworld(), name, new BlockPos(0, 64, 0));
    }

    /** An MCA villager a few blocks from the player, living in {@code home} (or nowhere when null). */
    public static VillagerEntityMCA villager(ForgeLauncher game, String name, String profession, Village home) {
        return VillagerEntityMCA.spawn(game.server.overworld(), new BlockPos(2, 64, 2), name,
                new ResourceLocation(profession), home);
    }

    /** The player right-clicks {@code target}, as the game posts it. */
    public static boolean interact(ForgeLauncher game, Entity target) {
        return MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(game.player, InteractionHand.MAIN_HAND, target));
    }
}
