package dev.selradex.mcaquests.compat;

import java.util.function.BiPredicate;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Whether a villager refuses a player service over a crime, as told by a bound crime integration. */
public final class CrimeBridge {
    @Nullable
    private static volatile BiPredicate<ServerPlayer, Entity> refusal;

    private CrimeBridge() {}

    /** Installs a crime integration's check (null removes it). */
    public static void bind(@Nullable BiPredicate<ServerPlayer, Entity> check) {
        refusal = check;
    }

    /** False when no crime integration is bound. */
    public static boolean refusesService(ServerPlayer player, Entity villager) {
        BiPredicate<ServerPlayer, Entity> check = refusal;
        return check != null && check.test(player, villager);
    }
}
