package dev.selradex.mcaquests.api;

import dev.selradex.mcaquests.api.guide.QuestHintContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Where other mods hook the hint lines villagers speak about quests. Resolvers run in registration
 * order; each sees the line the ones before it left, and a null answer keeps that line.
 */
public final class QuestDialogueHooks {

    private static final List<QuestHintResolver> HINTS = new CopyOnWriteArrayList<>();

    private QuestDialogueHooks() {
    }

    public static void registerHintResolver(QuestHintResolver resolver) {
        HINTS.add(resolver);
    }

    /** The hint line a villager answers with: {@code fallback} as the registered resolvers rewrite it. */
    public static Component resolveHint(ServerPlayer player, @Nullable Entity villager, QuestHintContext context,
                                        Component fallback) {
        Component line = fallback;
        for (QuestHintResolver resolver : HINTS) {
            Component next = resolver.resolve(player, villager, context, line);
            if (next != null) {
                line = next;
            }
        }
        return line;
    }
}
