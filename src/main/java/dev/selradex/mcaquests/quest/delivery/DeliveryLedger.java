package dev.selradex.mcaquests.quest.delivery;

import dev.selradex.mcaquests.quest.DefinitionFingerprint;
import dev.selradex.mcaquests.quest.objective.DeliverToVillagerObjective;
import dev.selradex.mcaquests.quest.objective.ObjectiveProgress;
import dev.selradex.mcaquests.quest.objective.ObjectiveTypes;
import dev.selradex.mcaquests.quest.objective.QuestObjective;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;

/**
 * The units a player has handed over for one hand-in objective, kept in its progress's extra data
 * and keyed to the fingerprint of the objective they were paid against.
 */
public final class DeliveryLedger {

    /** Extra-data key of the ledger: {@code {fingerprint, units}}. */
    static final String K_LEDGER = "delivery";

    private DeliveryLedger() {
    }

    /** Whether a villager delivery only asks to show the items. */
    public static boolean isProofOnly(DeliverToVillagerObjective objective) {
        return !objective.consume();
    }

    /** The objective's fingerprint as a ledger key; empty when it cannot be encoded. */
    public static String fingerprintOf(QuestObjective objective) {
        return DefinitionFingerprint.of(ObjectiveTypes.CODEC, objective).orElse("");
    }

    public static boolean present(ObjectiveProgress progress) {
        return progress.extra().m_128441_(K_LEDGER);
    }

    /** The fingerprint of the objective the ledger was started for. */
    public static Optional<String> fingerprint(ObjectiveProgress progress) {
        return present(progress) ? Optional.of(ledger(progress).m_128461_("fingerprint")) : Optional.empty();
    }

    /** Starts an empty ledger for the objective with this fingerprint, dropping any earlier one. */
    public static void initializeClean(ObjectiveProgress progress, String objectiveFingerprint) {
        CompoundTag ledger = new CompoundTag();
        ledger.m_128359_("fingerprint", objectiveFingerprint);
        ledger.m_128405_("units", 0);
        progress.extra().m_128365_(K_LEDGER, ledger);
    }

    /** Units handed over so far; 0 without a ledger. */
    public static int units(QuestObjective objective, ObjectiveProgress progress) {
        return ledger(progress).m_128451_("units");
    }

    /** Records {@code units} more handed over, starting the ledger when there is none. */
    public static void pay(QuestObjective objective, ObjectiveProgress progress, int units) {
        if (!present(progress)) {
            initializeClean(progress, fingerprintOf(objective));
        }
        CompoundTag ledger = ledger(progress);
        ledger.m_128405_("units", ledger.m_128451_("units") + units);
    }

    private static CompoundTag ledger(ObjectiveProgress progress) {
        return progress.extra().m_128469_(K_LEDGER);
    }
}
