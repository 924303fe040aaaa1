package dev.selradex.mcaquests.project;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.project.objective.ProjectObjective;
import dev.selradex.mcaquests.project.objective.ProjectObjectiveTypes;
import dev.selradex.mcaquests.quest.QuestText;
import dev.selradex.mcaquests.quest.guidance.GuidanceMeta;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;

/**
 * One stage of a project: every objective must be met before the next phase starts.
 *
 * @param key      a stable name for guidance keys; {@code phase_<index>} when absent
 * @param guidance authored guidance for this phase's objectives; a bad block is ignored
 */
public record ProjectPhase(Optional<String> key, Optional<QuestText> title, List<ProjectObjective> objectives,
                           Optional<GuidanceMeta> guidance) {

    public static final Codec<ProjectPhase> CODEC = RecordCodecBuilder.<ProjectPhase>create(in -> in.group(
            StrictCodecs.strictOptional(Codec.STRING, "key").forGetter(ProjectPhase::key),
            StrictCodecs.strictOptional(QuestText.CODEC, "title").forGetter(ProjectPhase::title),
            ProjectObjectiveTypes.CODEC.listOf().fieldOf("objectives").forGetter(ProjectPhase::objectives),
            GuidanceMeta.lenientField("guidance").forGetter(ProjectPhase::guidance)
    ).apply(in, ProjectPhase::new)).flatXmap(ProjectPhase::validate, DataResult::success);

    public ProjectPhase {
        objectives = List.copyOf(objectives);
    }

    private static DataResult<ProjectPhase> validate(ProjectPhase phase) {
        return phase.objectives().isEmpty()
                ? DataResult.error(() -> "a project phase needs at least one objective")
                : DataResult.success(phase);
    }

    public String keyOr(int phaseIndex) {
        return key.orElse("phase_" + phaseIndex);
    }

    /** The authored title, or "Phase N". */
    public Component label(int phaseIndex) {
        return title.map(QuestText::resolve)
                .orElseGet(() -> Component.m_237110_("mcaquests.project.phase", phaseIndex + 1));
    }
}
