package dev.selradex.mcaquests.quest.target;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.DisplayNames;
import dev.selradex.mcaquests.quest.guidance.GuidanceKind;
import dev.selradex.mcaquests.quest.guidance.GuidanceTarget;
import dev.selradex.mcaquests.quest.objective.ObjectiveProgress;
import dev.selradex.mcaquests.state.ActiveQuest;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Where the things an objective asks for may be found: near a kind of {@code block}, from a kind of
 * {@code entity}, in a {@code biome}, in a {@code structure} or a structure of a
 * {@code structure_tag}, optionally in another {@code dimension}. Exactly one place is named;
 * {@link #validate} reports otherwise.
 *
 * <p>A source is a suggestion, not a requirement. Blocks and creatures close to the player are
 * pointed at; biomes and structures are named as an instruction, with the dimension to travel to
 * when it is not the player's.
 */
public record SourceHint(Optional<ResourceLocation> block, Optional<ResourceLocation> entity,
                         Optional<ResourceLocation> biome, Optional<ResourceLocation> structure,
                         Optional<ResourceLocation> structureTag, Optional<ResourceLocation> dimension) {

    /** How far around the player a block source is looked for, blocks. */
    static final int BLOCK_SCAN_RADIUS = 12;
    /** How far around the player a creature source is looked for, blocks. */
    static final double ENTITY_SCAN_RADIUS = 48.0D;

    public static final Codec<SourceHint> CODEC = RecordCodecBuilder.create(in -> in.group(
            StrictCodecs.strictOptional(ResourceLocation.f_135803_, "block").forGetter(SourceHint::block),
            StrictCodecs.strictOptional(ResourceLocation.f_135803_, "entity").forGetter(SourceHint::entity),
            StrictCodecs.strictOptional(ResourceLocation.f_135803_, "biome").forGetter(SourceHint::biome),
            StrictCodecs.strictOptional(ResourceLocation.f_135803_, "structure").forGetter(SourceHint::structure),
            StrictCodecs.strictOptional(ResourceLocation.f_135803_, "structure_tag").forGetter(SourceHint::structureTag),
            StrictCodecs.strictOptional(ResourceLocation.f_135803_, "dimension").forGetter(SourceHint::dimension))
            .apply(in, SourceHint::new));

    /** Appends a problem to {@code errors} unless exactly one place is named. */
    public void validate(String where, List<String> errors) {
        int named = places().size();
        if (named == 0) {
            errors.add(where + " names no place (block, entity, biome, structure or structure_tag).");
        } else if (named > 1) {
            errors.add(where + " names " + named + " places; a source names exactly one.");
        }
    }

    private List<Component> places() {
        List<Component> out = new ArrayList<>();
        block.ifPresent(id -> out.add(DisplayNames.name(id)));
        entity.ifPresent(id -> out.add(DisplayNames.name(id)));
        biome.ifPresent(id -> out.add(DisplayNames.name(id)));
        structure.ifPresent(id -> out.add(DisplayNames.name(id)));
        structureTag.ifPresent(id -> out.add(DisplayNames.tagName(id)));
        return out;
    }

    /** The place, e.g. "Sweet Berry Bush" or "Nether Fortress". */
    public Component describe() {
        List<Component> named = places();
        return named.isEmpty() ? Component.m_237119_() : named.get(0);
    }

    /** Where to look, as seen from the player now. */
    public Optional<GuidanceTarget> guidance(ServerPlayer player, ActiveQuest active, ObjectiveProgress progress,
                                             ServerLevel level) {
        if (places().isEmpty()) {
            return Optional.empty();
        }
        BlockPos here = player.m_20183_();
        if (dimension.isPresent() && !dimension.get().equals(level.m_46472_().m_135782_())) {
            return Optional.of(GuidanceTarget.ofPos(here, level, GuidanceKind.INSTRUCTION,
                    Component.m_237110_("mcaquests.guide.source.travel",
                            new Object[]{describe(), DisplayNames.name(dimension.get())}), 0, false));
        }
        if (block.isPresent()) {
            Optional<BlockPos> found = nearestBlock(level, here, block.get());
            if (found.isPresent()) {
                return Optional.of(GuidanceTarget.ofPos(found.get(), level, GuidanceKind.LOCATION, describe(), 2, false));
            }
            return Optional.of(GuidanceTarget.ofPos(here, level, GuidanceKind.INSTRUCTION,
                    Component.m_237110_("mcaquests.guide.source.block", new Object[]{describe()}), 0, false));
        }
        if (entity.isPresent()) {
            ResourceLocation wanted = entity.get();
            Optional<LivingEntity> found = level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(ENTITY_SCAN_RADIUS),
                            candidate -> candidate.m_6084_()
                                    && wanted.equals(ForgeRegistries.ENTITY_TYPES.getKey(candidate.getType())))
                    .stream()
                    .min(Comparator.comparingDouble(candidate -> candidate.m_20280_(player)));
            if (found.isPresent()) {
                return Optional.of(GuidanceTarget.ofEntity(found.get(), GuidanceKind.LOCATION, describe()));
            }
            return Optional.of(GuidanceTarget.ofPos(here, level, GuidanceKind.INSTRUCTION,
                    Component.m_237110_("mcaquests.guide.source.entity", new Object[]{describe()}), 0, false));
        }
        String key = biome.isPresent() ? "mcaquests.guide.source.biome" : "mcaquests.guide.source.structure";
        return Optional.of(GuidanceTarget.ofPos(here, level, GuidanceKind.INSTRUCTION,
                Component.m_237110_(key, new Object[]{describe()}), 0, false));
    }

    /** The closest block of that kind in a small box around the player, if it is loaded there. */
    private static Optional<BlockPos> nearestBlock(ServerLevel level, BlockPos centre, ResourceLocation id) {
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        int r = BLOCK_SCAN_RADIUS;
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r / 2; dy <= r / 2; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos at = new BlockPos(centre.m_123341_() + dx, centre.m_123342_() + dy, centre.m_123343_() + dz);
                    if (!level.m_46749_(at)) {
                        continue;
                    }
                    BlockState state = level.m_8055_(at);
                    double distance = at.m_123331_(centre);
                    if (distance < bestDistance && id.equals(ForgeRegistries.BLOCKS.getKey(state.m_60734_()))) {
                        best = at;
                        bestDistance = distance;
                    }
                }
            }
        }
        return Optional.ofNullable(best);
    }
}
