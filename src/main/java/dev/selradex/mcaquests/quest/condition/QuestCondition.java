package dev.selradex.mcaquests.quest.condition;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;

/**
 * A predicate evaluated against a {@link QuestContext}.
 */
public interface QuestCondition {
    /**
     * Nullable; a condition may have no registered type.
     */
    @Nullable
    QuestConditionType<?> type();

    boolean test(QuestContext context);

    /** Human-readable label; empty by default. */
    default Component describe() {
        // An empty component, so conditions need not supply a label.
        return Component.m_237119_();
    }
}
