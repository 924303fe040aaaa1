package dev.selradex.mcaquests.quest.target;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.compat.McaCompat;
import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.DisplayNames;

import java.util.Comparator;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

/**
 * Which villager an objective is about: {@code {"mode": "self"}} is the quest giver,
 * {@code {"mode": "profession", "profession": ...}} any villager of that profession,
 * {@code {"mode": "any"}} any MCA villager, and {@code {"mode": "relative"}} a relative of the giver,
 * which the objective binds when the quest starts.
 *
 * <p>Once an objective has bound one villager (its progress target), only that villager counts;
 * see {@link dev.selradex.mcaquests.quest.objective.ObjectiveSupport#matchesLocked}.
 */
public record VillagerSelector(Mode mode, Optional<ResourceLocation> profession) {

    public enum Mode {
        SELF,
        PROFESSION,
        ANY,
        RELATIVE;

        public static final Codec<Mode> CODEC = Codec.STRING.comapFlatMap(name -> {
            for (Mode mode : values()) {
                if (mode.id().equals(name)) {
                    return DataResult.success(mode);
                }
            }
            return DataResult.error(() -> "unknown villager mode '" + name
                    + "' (expected self, profession, any or relative)");
        }, Mode::id);

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** The giver. */
    public static final VillagerSelector SELF = new VillagerSelector(Mode.SELF, Optional.empty());

    public static final Codec<VillagerSelector> CODEC = RecordCodecBuilder.<VillagerSelector>create(in -> in.group(
                    Mode.CODEC.fieldOf("mode").forGetter(VillagerSelector::mode),
                    StrictCodecs.strictOptional(ResourceLocation.f_135803_, "profession")
                            .forGetter(VillagerSelector::profession))
            .apply(in, VillagerSelector::new))
            .flatXmap(VillagerSelector::validate, VillagerSelector::validate);

    private static DataResult<VillagerSelector> validate(VillagerSelector selector) {
        if ((selector.mode() == Mode.PROFESSION) != selector.profession().isPresent()) {
            return DataResult.error(() -> "a villager selector names a 'profession' exactly when its mode is 'profession'");
        }
        return DataResult.success(selector);
    }

    /**
     * Whether {@code entity} fits, before any villager is bound. A relative is only known once bound,
     * so it never fits here.
     */
    public boolean matches(LivingEntity entity, UUID giver) {
        return switch (mode) {
            case SELF -> entity.m_20148_().equals(giver);
            case PROFESSION -> McaCompat.isMcaVillager(entity)
                    && profession.equals(McaCompat.getProfessionId(entity));
            case ANY -> McaCompat.isMcaVillager(entity);
            case RELATIVE -> false;
        };
    }

    /**
     * The nearest loaded living villager that fits, within {@code radius} blocks of {@code near};
     * the giver is found wherever it is loaded in {@code level}.
     */
    public Optional<LivingEntity> find(ServerLevel level, BlockPos near, UUID giver, double radius) {
        if (mode == Mode.SELF) {
            Entity found = level.m_8791_(giver);
            return found instanceof LivingEntity living && living.m_6084_() ? Optional.of(living) : Optional.empty();
        }
        if (mode == Mode.RELATIVE) {
            return Optional.empty();
        }
        AABB box = new AABB(near).m_82400_(radius);
        return level.m_6443_(LivingEntity.class, box, candidate -> candidate.m_6084_() && matches(candidate, giver))
                .stream()
                .min(Comparator.comparingDouble(candidate -> candidate.m_20183_().m_123331_(near)));
    }

    /** Who it is, without naming a particular villager: "the quest giver", "a farmer". */
    public Component describe() {
        return switch (mode) {
            case SELF -> Component.m_237115_("mcaquests.selector.self");
            case PROFESSION -> Component.m_237110_("mcaquests.selector.profession",
                    new Object[]{DisplayNames.name(profession.orElseThrow())});
            case ANY -> Component.m_237115_("mcaquests.selector.any");
            case RELATIVE -> Component.m_237115_("mcaquests.selector.relative");
        };
    }
}
