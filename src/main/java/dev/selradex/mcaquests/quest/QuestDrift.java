package dev.selradex.mcaquests.quest;

import dev.selradex.mcaquests.data.QuestRegistry;
import dev.selradex.mcaquests.quest.objective.ObjectiveTypes;
import dev.selradex.mcaquests.quest.objective.QuestObjective;
import dev.selradex.mcaquests.state.ActiveQuest;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;

/**
 * Protects a held copy from content changes. A copy records the fingerprints of the objectives it
 * was accepted against; when the loaded definition no longer matches them, the copy is paused with
 * its progress kept, until a reviewed upgrade or an operator rebase aligns it.
 */
public final class QuestDrift {

    private QuestDrift() {
    }

    /**
     * One fingerprint per objective of the definition as the copy resolves it, as
     * {@link DefinitionFingerprint#of} gives it; empty for an objective that cannot be encoded.
     */
    public static List<String> fingerprints(QuestDefinition def) {
        List<String> out = new ArrayList<>(def.objectives().size());
        for (QuestObjective objective : def.objectives()) {
            out.add(DefinitionFingerprint.of(ObjectiveTypes.CODEC, objective).orElse(""));
        }
        return out;
    }

    /**
     * Whether a copy accepted against {@code accepted} can work to {@code current}: every accepted
     * position is unchanged (an empty fingerprint was never recorded and passes), and objectives
     * appended after them are allowed.
     */
    public static boolean compatible(List<String> accepted, List<String> current) {
        if (accepted.size() > current.size()) {
            return false;
        }
        for (int i = 0; i < accepted.size(); i++) {
            String was = accepted.get(i);
            String now = current.get(i);
            if (!was.isEmpty() && !now.isEmpty() && !was.equals(now)) {
                return false;
            }
        }
        return true;
    }

    /** Records {@code def}'s objectives as the ones the copy was accepted against. */
    public static void capture(ActiveQuest active, QuestDefinition def) {
        active.setObjectiveFingerprints(fingerprints(def));
    }

    /**
     * Why the copy is paused as drifted, if it is. The reviewed bundled upgrades are applied first,
     * so a copy they cover is moved onto the new definition instead of being paused.
     */
    public static Optional<Component> pause(ActiveQuest active, QuestDefinition resolved) {
        if (!active.isExternal()) {
            QuestRegistry.get(active.questId()).ifPresent(base ->
                    BundledObjectiveMigrations.reconcile(active, base, resolved));
            BundledCompatibleMigrations.reconcile(active, resolved);
        }
        if (compatible(active.objectiveFingerprints(), fingerprints(resolved))) {
            return Optional.empty();
        }
        return Optional.of(Component.m_264642_("mcaquests.paused.definition_changed",
                "This quest changed since you accepted it; it is paused and keeps its progress until an operator reviews it."));
    }
}
