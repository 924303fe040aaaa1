package dev.selradex.mcaquests.quest.guidance;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.McaQuests;
import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.QuestText;
import dev.selradex.mcaquests.quest.target.SourceHint;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.ExtraCodecs;

/**
 * The optional {@code guidance} block: notes describing how a place is meant to be found.
 *
 * <p>Every field is optional; {@link #isEmpty()} tells whether there is anything to give.
 *
 * @param objectives      guidance by objective position
 * @param navigationOrder the order in which to approach the places, by {@link Entry#key()}
 */
public record GuidanceMeta(int schemaVersion, List<Entry> objectives, List<String> navigationOrder) {

    /** The one understood schema. An unknown version fails to parse with an error. */
    public static final int SCHEMA_VERSION = 1;

    /** The only provider id a {@link Source} may name. */
    public static final ResourceLocation SOURCE_HINT = new ResourceLocation("mcaquests", "source_hint");

    /** At most this many hints per objective. */
    public static final int MAX_HINTS = 4;

    /** At most this many sources per objective. */
    public static final int MAX_SOURCES = 4;

    /** The longest allowed objective key. */
    public static final int MAX_KEY_LENGTH = 48;

    /** The absence of any guidance. */
    public static final GuidanceMeta NONE = new GuidanceMeta(SCHEMA_VERSION, List.of(), List.of());

    /**
     * How the place may be shown: {@link #STANDARD}, {@link #REGION} or {@link #WITHHELD},
     * from least to most restrained.
     */
    public enum Reveal {
        STANDARD,
        REGION,
        WITHHELD;

        /**
         * Ids are the lowercase constant names, so a new constant is parsed and written with no
         * further change.
         */
        public static final Codec<Reveal> CODEC = Codec.STRING.comapFlatMap(name -> {
            for (Reveal reveal : values()) {
                if (reveal.id().equals(name)) {
                    return DataResult.success(reveal);
                }
            }
            return DataResult.error(() -> "unknown guidance reveal '" + name
                    + "' (expected standard, region or withheld)");
        }, Reveal::id);

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }

        /**
         * The more restrained of two reveals.
         */
        public Reveal cappedBy(Reveal most) {
            // Relies on declaration order running from least to most restrained:
            // STANDARD.cappedBy(REGION) is REGION, while WITHHELD.cappedBy(REGION) stays WITHHELD.
            return ordinal() >= most.ordinal() ? this : most;
        }
    }

    /** How a {@link Source} relates to the place. Only one role exists today. */
    public enum Role {
        /** A place worth checking. */
        SUGGESTED_SOURCE;

        /**
         * Any other role fails to parse, and encoding always writes "suggested_source".
         */
        public static final Codec<Role> CODEC = Codec.STRING.comapFlatMap(name ->
                        "suggested_source".equals(name) ? DataResult.success(SUGGESTED_SOURCE)
                                : DataResult.error(() -> "unsupported guidance source role '" + name
                                + "' (a source can only be a suggested_source; a required place belongs in the objective itself)"),
                role -> "suggested_source");
    }

    /**
     * A place to check, named by a provider; only {@link #SOURCE_HINT} is accepted.
     */
    public record Source(String key, ResourceLocation provider, Role role, SourceHint source) {
        /**
         * An absent provider defaults to SOURCE_HINT. Any other provider decodes, then fails the
         * check below; encoding passes the source through unchanged.
         */
        public static final Codec<Source> CODEC = RecordCodecBuilder.<Source>create(in -> in.group(
                        Codec.STRING.fieldOf("key").forGetter(Source::key),
                        StrictCodecs.strictOptional(ResourceLocation.f_135803_, "provider", SOURCE_HINT)
                                .forGetter(Source::provider),
                        StrictCodecs.strictOptional(Role.CODEC, "role", Role.SUGGESTED_SOURCE)
                                .forGetter(Source::role),
                        SourceHint.CODEC.fieldOf("source").forGetter(Source::source))
                .apply(in, Source::new))
                .comapFlatMap(source -> SOURCE_HINT.equals(source.provider())
                                ? DataResult.success(source)
                                : DataResult.error(() -> "unsupported guidance source provider '"
                                + source.provider() + "' (this build provides " + SOURCE_HINT + ")"),
                        source -> source);
    }

    /**
     * Guidance for one objective.
     *
     * @param objective the objective's position
     * @param key       a stable name for it
     * @param hints     the hints
     * @param sources   the other places worth checking
     * @param reveal    how the place may be shown
     */
    public record Entry(int objective, String key, List<QuestText> hints, List<Source> sources, Reveal reveal) {
        /**
         * Absent hints and sources become empty lists, and an absent reveal becomes STANDARD.
         */
        public static final Codec<Entry> CODEC = RecordCodecBuilder.<Entry>create(in -> in.group(
                        ExtraCodecs.f_144628_.fieldOf("objective").forGetter(Entry::objective),
                        Codec.STRING.fieldOf("key").forGetter(Entry::key),
                        StrictCodecs.strictOptional(QuestText.CODEC.listOf(), "hints", List.of())
                                .forGetter(Entry::hints),
                        StrictCodecs.strictOptional(Source.CODEC.listOf(), "sources", List.of())
                                .forGetter(Entry::sources),
                        StrictCodecs.strictOptional(Reveal.CODEC, "reveal", Reveal.STANDARD)
                                .forGetter(Entry::reveal))
                .apply(in, Entry::new));
    }

    /**
     * An absent schema_version reads as SCHEMA_VERSION. Any other value fails after decoding, so
     * the error names the number that was found.
     */
    public static final Codec<GuidanceMeta> CODEC = RecordCodecBuilder.<GuidanceMeta>create(in -> in.group(
                    StrictCodecs.strictOptional(Codec.INT, "schema_version", SCHEMA_VERSION)
                            .forGetter(GuidanceMeta::schemaVersion),
                    StrictCodecs.strictOptional(Entry.CODEC.listOf(), "objectives", List.of())
                            .forGetter(GuidanceMeta::objectives),
                    StrictCodecs.strictOptional(Codec.STRING.listOf(), "navigation_order", List.of())
                            .forGetter(GuidanceMeta::navigationOrder))
            .apply(in, GuidanceMeta::new))
            .comapFlatMap(meta -> meta.schemaVersion() == SCHEMA_VERSION
                            ? DataResult.success(meta)
                            : DataResult.error(() -> "unsupported guidance schema_version "
                            + meta.schemaVersion() + " (this build reads " + SCHEMA_VERSION + ")"),
                    meta -> meta);

    /**
     * An optional field that never fails the surrounding definition: a guidance block that
     * does not parse is logged and treated as absent.
     */
    public static MapCodec<Optional<GuidanceMeta>> lenientField(String name) {
        // Reading the field as a raw Dynamic keeps a bad guidance block from failing the
        // surrounding definition; it is parsed separately below.
        return Codec.PASSTHROUGH.optionalFieldOf(name).xmap(opt -> opt.flatMap(dyn -> {
            DataResult<GuidanceMeta> parsed = CODEC.parse(dyn);
            if (parsed.error().isPresent()) {
                McaQuests.LOGGER.warn("[MCA: Quests] Ignoring a guidance block that does not parse ({}); "
                        + "the definition loads with the built-in guidance.", parsed.error().get().message());
                return Optional.empty();
            }
            // Reached only without an error, so this holds the parsed value.
            return parsed.result();
        }), opt -> opt.map(meta -> new Dynamic<>(JsonOps.INSTANCE, CODEC.encodeStart(JsonOps.INSTANCE, meta)
                .result().orElse(new JsonObject()))));
    }

    /** True when there is nothing here to give. */
    public boolean isEmpty() {
        // schemaVersion is ignored: a block with no objectives and no navigation order gives
        // nothing.
        return objectives.isEmpty() && navigationOrder.isEmpty();
    }

    /** The guidance for an objective, if any. */
    public Optional<Entry> forObjective(int index) {
        // Returns the first match; duplicate positions are reported by validate, not resolved
        // here.
        for (Entry entry : objectives) {
            if (entry.objective() == index) return Optional.of(entry);
        }
        return Optional.empty();
    }

    /** The index of the entry behind a key, or -1. */
    public int indexOfKey(String key) {
        // Returns the entry's objective position, not its place in the list, and the first match
        // when keys repeat.
        for (Entry entry : objectives) {
            if (entry.key().equals(key)) return entry.objective();
        }
        return -1;
    }

    /**
     * Appends problems to {@code errors} and notes to {@code warnings}.
     */
    public void validate(String prefix, int objectiveCount, List<String> errors, List<String> warnings) {
        // Holds only well-formed keys, so navigation_order naming a malformed key is also reported
        // as unknown.
        Set<String> keys = new HashSet<>();
        Set<Integer> indices = new HashSet<>();
        for (Entry entry : objectives) {
            String where = prefix + " guidance objective " + entry.objective();
            // Only the upper bound is checked here.
            if (entry.objective() >= objectiveCount) {
                errors.add(where + " does not exist (the definition has " + objectiveCount + " objective(s)).");
            }
            if (!indices.add(entry.objective())) {
                errors.add(where + " is described twice.");
            }
            // Keys allow only lowercase a-z, digits, '_', '-' and '.', with 1-48 characters:
            // "mine_2" passes, while "Mine" and "" fail.
            if (entry.key().isBlank() || entry.key().length() > MAX_KEY_LENGTH
                    || !entry.key().chars().allMatch(c -> c == '_' || c == '-' || c == '.'
                    || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) {
                errors.add(where + " key '" + entry.key()
                        + "' must be 1-" + MAX_KEY_LENGTH + " characters of a-z, 0-9, '_', '-' or '.'.");
            } else if (!keys.add(entry.key())) {
                errors.add(where + " key '" + entry.key() + "' is used more than once.");
            }
            // Oversized lists are errors; nothing here trims them.
            if (entry.hints().size() > MAX_HINTS) {
                errors.add(where + " has " + entry.hints().size()
                        + " hints; at most " + MAX_HINTS + " are shown.");
            }
            if (entry.sources().size() > MAX_SOURCES) {
                errors.add(where + " has " + entry.sources().size()
                        + " sources; at most " + MAX_SOURCES + " are used.");
            }
            Set<String> sourceKeys = new HashSet<>();
            for (Source source : entry.sources()) {
                // Blank and repeated source keys share one error. The source's own validation
                // still runs either way.
                if (source.key().isBlank() || !sourceKeys.add(source.key())) {
                    errors.add(where + " source key '" + source.key() + "' is blank or used more than once.");
                }
                source.source().validate(where + " source '" + source.key() + "'", errors);
            }
            // A REGION or WITHHELD reveal counts as guidance even without hints or sources.
            if (entry.hints().isEmpty() && entry.sources().isEmpty()
                    && entry.reveal() == Reveal.STANDARD) {
                // A key alone is a note, not an error.
                warnings.add(where + " ('" + entry.key()
                        + "') names the objective and adds no hint or source; that is fine for a key,"
                        + " but it is not guidance.");
            }
            // Sources do not count here; a withheld place needs at least one hint.
            if (entry.reveal() == Reveal.WITHHELD && entry.hints().isEmpty()) {
                errors.add(where + " withholds its place and gives no hint, which leaves the player"
                        + " nothing to go on. Add a hint, or reveal a region.");
            }
            for (QuestText hint : entry.hints()) {
                // A hint with neither literal text nor a translation key has nothing to show.
                if (hint.text().isEmpty() && hint.translate().isEmpty()) {
                    errors.add(where + " has an empty hint.");
                }
            }
        }
        Set<String> ordered = new HashSet<>();
        for (String key : navigationOrder) {
            // One key can get both this error and the duplicate error below.
            if (!keys.contains(key)) {
                errors.add(prefix + " guidance navigation_order names '" + key
                        + "', which is not the key of any guidance objective.");
            }
            if (!ordered.add(key)) {
                errors.add(prefix + " guidance navigation_order lists '" + key + "' more than once.");
            }
        }
    }
}
