/*
 * Describes a reward that is settled outside this mod: a label, a non-negative amount, a unit and
 * a state, shown to the player as text while grant does nothing. Every instance passes through the
 * compact constructor, so whether it comes from CODEC or from withState, its state is always one
 * of STATES and its amount is never below zero.
 */
package dev.selradex.mcaquests.quest.reward;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.QuestText;

import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/**
 * A reward paid outside this mod. It is only described to the player, with an amount, a unit and a
 * state; granting it does nothing.
 */
public record ExternalReward(
        QuestText label,
        long amount,
        QuestText unit,
        String state) implements QuestReward {

    /**
     * Only label is required; a missing amount, unit or state defaults to 0, an empty literal and
     * "reserved", and an unknown state string decodes without error but is stored as "reserved".
     */
    public static final Codec<ExternalReward> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            QuestText.CODEC.fieldOf("label").forGetter(ExternalReward::label),
            StrictCodecs.strictOptional(Codec.LONG, "amount", 0L).forGetter(ExternalReward::amount),
            StrictCodecs.strictOptional(QuestText.CODEC, "unit", QuestText.literal(""))
                    .forGetter(ExternalReward::unit),
            StrictCodecs.strictOptional(Codec.STRING, "state", "reserved")
                    .forGetter(ExternalReward::state)).apply(instance, ExternalReward::new));

    /** Known states; any other state falls back to "reserved". */
    public static final Set<String> STATES = Set.of("reserved", "payable", "paid", "waiting", "failed");

    public ExternalReward {
        // A null or unlisted state, such as "pending", becomes "reserved".
        state = state != null && STATES.contains(state) ? state : "reserved";
        // A negative amount such as -5 becomes 0, which describe then treats as having no amount
        // to show.
        amount = Math.max(0, amount);
    }

    public ExternalReward withState(String next) {
        // The new state goes through the same constructor, so an unlisted value yields "reserved"
        // rather than failing.
        return new ExternalReward(label, amount, unit, next);
    }

    @Override
    public QuestRewardType<?> type() {
        return RewardTypes.EXTERNAL;
    }

    /** Nothing is granted here. */
    @Override
    public void grant(ServerPlayer player, @Nullable Entity villager) {
    }

    @Override
    public Component describe() {
        // With an amount of 3 the text reads "label: 3 unit"; with 0 only the label is shown.
        Component what = amount > 0
                ? Component.m_264642_("mcaquests.reward.external", "%s: %s %s", label.resolve(),
                        Long.toString(amount), unit.resolve())
                : label.resolve();
        // The state text is looked up under its own key and falls back to the raw state string.
        return Component.m_264642_("mcaquests.reward.external.state", "%s (%s)", what,
                Component.m_264568_("mcaquests.reward.external.state." + state, state));
    }
}
