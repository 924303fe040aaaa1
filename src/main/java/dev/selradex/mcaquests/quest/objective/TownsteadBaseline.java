package dev.selradex.mcaquests.quest.objective;

import java.util.OptionalDouble;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;

/**
 * The starting value a delta objective is measured from, frozen once into the progress extras with
 * what it was read from: the subject kind ("player", "villager", "village"), the reading's path,
 * the subject and the game time.
 */
public final class TownsteadBaseline {
    static final String K_BASELINE = "townstead_baseline";

    private TownsteadBaseline() {}

    public static boolean isFrozen(ObjectiveProgress progress) {
        return progress.extra().m_128441_(K_BASELINE);
    }

    public static void freeze(ObjectiveProgress progress, String subjectKind, String path,
                              @Nullable UUID subject, double value, long gameTime) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("kind", subjectKind);
        tag.m_128359_("path", path);
        if (subject != null) tag.m_128362_("subject", subject);
        tag.putDouble("value", value);
        tag.m_128356_("at", gameTime);
        progress.extra().m_128365_(K_BASELINE, tag);
    }

    /** The frozen value, or empty before {@link #freeze}. */
    public static OptionalDouble number(ObjectiveProgress progress) {
        return isFrozen(progress)
                ? OptionalDouble.of(progress.extra().m_128469_(K_BASELINE).getDouble("value"))
                : OptionalDouble.empty();
    }
}
