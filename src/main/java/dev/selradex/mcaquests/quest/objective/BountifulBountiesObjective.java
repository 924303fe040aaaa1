/*
 * Defines a quest goal of completing a number of Bountiful bounties, optionally only those at or
 * above a minimum rarity, and reads it from data with a record codec whose rarity field is matched
 * by lowercase name. The required total is the count, and matches decides whether one completed
 * bounty's rarity is high enough.
 */
package dev.selradex.mcaquests.quest.objective;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.target.SourceHint;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.util.ExtraCodecs;

/** Complete {@code count} bounties of the Bountiful mod, of at least {@code min_rarity} when set. */
public record BountifulBountiesObjective(int count, Optional<Rarity> minRarity, Optional<SourceHint> source)
        implements SourcedObjective {

    /** Bountiful's bounty rarities, lowest first. */
    public enum Rarity {
        COMMON,
        UNCOMMON,
        RARE,
        EPIC,
        LEGENDARY;

        /**
         * Decoding compares the text with each constant's lowercase id, so "rare" gives RARE while
         * "RARE" or an unknown name gives an error result; encoding writes the id back.
         */
        public static final Codec<Rarity> CODEC = Codec.STRING.comapFlatMap(name -> {
            for (Rarity rarity : values()) {
                if (rarity.id().equals(name)) {
                    return DataResult.success(rarity);
                }
            }
            return DataResult.error(() -> "unknown bounty rarity '" + name + "'");
        }, Rarity::id);

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }

        public String translationKey() {
            return "mcaquests.bountiful.rarity." + id();
        }
    }

    public static final Codec<BountifulBountiesObjective> CODEC = RecordCodecBuilder.create(in -> in.group(
            ExtraCodecs.f_144629_.fieldOf("count").forGetter(BountifulBountiesObjective::count),
            StrictCodecs.strictOptional(Rarity.CODEC, "min_rarity").forGetter(BountifulBountiesObjective::minRarity),
            StrictCodecs.strictOptional(SourceHint.CODEC, "source").forGetter(BountifulBountiesObjective::source))
            .apply(in, BountifulBountiesObjective::new));

    @Override
    public QuestObjectiveType<?> type() {
        return ObjectiveTypes.BOUNTIFUL_BOUNTIES;
    }

    @Override
    public int required() {
        return count;
    }

    /** Whether a completed bounty of this rarity counts. */
    public boolean matches(Rarity completed) {
        // Relies on declaration order: with min_rarity rare, a completed EPIC (ordinal 3) against
        // RARE (2) counts and UNCOMMON (1) does not; with no minimum every rarity counts.
        return minRarity.map(min -> completed.compareTo(min) >= 0).orElse(true);
    }

    @Override
    public Component describe() {
        return Component.m_237110_("mcaquests.objective.bountiful_bounties", count);
    }
}
