package dev.selradex.mcaquests.project;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.QuestText;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.ExtraCodecs;

/**
 * A village project as authored in a data pack. Villagers of the {@code sponsor} profession put it
 * to their home village; players join by talking to them and work through the phases together.
 *
 * @param radius     the project area around the village centre, in blocks
 * @param repeatable whether a finished project starts again when a player next talks to a sponsor
 * @param reputation the shared standing with the village that finishing it earns
 */
public record ProjectDefinition(ResourceLocation id, QuestText title, QuestText description,
                                ResourceLocation sponsor, int radius, boolean repeatable, int reputation,
                                List<ProjectPhase> phases) {

    public static final ResourceLocation UNNAMED = new ResourceLocation("mcaquests", "unnamed");

    public static final Codec<ProjectDefinition> CODEC = RecordCodecBuilder.<ProjectDefinition>create(in -> in.group(
            StrictCodecs.strictOptional(ResourceLocation.f_135803_, "id", UNNAMED).forGetter(ProjectDefinition::id),
            QuestText.CODEC.fieldOf("title").forGetter(ProjectDefinition::title),
            StrictCodecs.strictOptional(QuestText.CODEC, "description", QuestText.literal(""))
                    .forGetter(ProjectDefinition::description),
            ResourceLocation.f_135803_.fieldOf("sponsor").forGetter(ProjectDefinition::sponsor),
            StrictCodecs.strictOptional(ExtraCodecs.f_144629_, "radius", 48).forGetter(ProjectDefinition::radius),
            StrictCodecs.strictOptional(Codec.BOOL, "repeatable", false).forGetter(ProjectDefinition::repeatable),
            StrictCodecs.strictOptional(Codec.INT, "reputation", 10).forGetter(ProjectDefinition::reputation),
            ProjectPhase.CODEC.listOf().fieldOf("phases").forGetter(ProjectDefinition::phases)
    ).apply(in, ProjectDefinition::new)).flatXmap(def -> def.phases().isEmpty()
            ? DataResult.error(() -> "a project needs at least one phase") : DataResult.success(def), DataResult::success);

    public ProjectDefinition {
        phases = List.copyOf(phases);
    }

    public ProjectDefinition withId(ResourceLocation newId) {
        return new ProjectDefinition(newId, title, description, sponsor, radius, repeatable, reputation, phases);
    }

    public Component displayTitle() {
        return title.resolve();
    }

    public int phaseCount() {
        return phases.size();
    }

    public ProjectPhase phase(int index) {
        return phases.get(index);
    }
}
