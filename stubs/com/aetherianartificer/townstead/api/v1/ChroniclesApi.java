// Stand-in for Townstead's v1 API com.aetherianartificer.townstead.api.v1.ChroniclesApi: the village chronicle, written for the triggers it tells stories for.
package com.aetherianartificer.townstead.api.v1;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

public final class ChroniclesApi {
    /** One written chronicle entry. */
    public record Entry(UUID actor, @Nullable UUID other, String trigger, float magnitude, Map<String, String> params) {}

    /** Triggers that have a story; others are not written. */
    public final Set<String> triggers = ConcurrentHashMap.newKeySet();
    public final List<Entry> entries = new CopyOnWriteArrayList<>();

    /** Writes an entry; false when the trigger has no story. */
    public boolean emit(ServerLevel level, LivingEntity actor, @Nullable LivingEntity other, String trigger,
                        float magnitude, Map<String, String> params) {
        if (!triggers.contains(trigger)) return false;
        return entries.add(new Entry(actor.m_20148_(), other == null ? null : other.m_20148_(), trigger, magnitude,
                Map.copyOf(params)));
    }
}
