/*
 * Describes a project objective met by talking to villagers of one profession. The codec reads
 * `profession` and `count`, and `count` is the required amount. The objective reports itself as
 * event driven rather than as a contribution. SharedObjectiveProgress records the villagers
 * already talked to.
 */
package dev.selradex.mcaquests.project.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.quest.DisplayNames;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.ExtraCodecs;

/** Talk to {@code count} different villagers of a profession who live in the village. */
public record ProjectTalkObjective(ResourceLocation profession, int count) implements ProjectObjective {

    public static final Codec<ProjectTalkObjective> CODEC = RecordCodecBuilder.create(in -> in.group(
            ResourceLocation.f_135803_.fieldOf("profession").forGetter(ProjectTalkObjective::profession),
            ExtraCodecs.f_144629_.fieldOf("count").forGetter(ProjectTalkObjective::count)
    ).apply(in, ProjectTalkObjective::new));

    @Override
    public ProjectObjectiveType<?> type() {
        return ProjectObjectiveTypes.TALK_TO_PROFESSION;
    }

    @Override
    public int required() {
        return count;
    }

    @Override
    public boolean isEventDriven() {
        return true;
    }

    /** Whether a villager of this profession (null: none) counts. */
    public boolean matches(@Nullable ResourceLocation villagerProfession) {
        // equals is called on the configured profession, never on the argument, so a null villager
        // profession yields false instead of throwing.
        return profession.equals(villagerProfession);
    }

    @Override
    public Component describe() {
        // A profession id is not an item, block or entity type. DisplayNames therefore names it by
        // an mcaquests.name key that falls back to its path as words, so minecraft:armorer reads
        // "Armorer".
        return Component.m_237110_("mcaquests.project.objective.talk_to_profession", count, DisplayNames.name(profession));
    }
}
