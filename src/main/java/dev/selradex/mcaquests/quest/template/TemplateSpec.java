package dev.selradex.mcaquests.quest.template;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.objective.ObjectiveTypes;
import dev.selradex.mcaquests.quest.objective.QuestObjective;
import dev.selradex.mcaquests.quest.target.TagAvailability;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.random.RandomGenerator;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * The {@code template} block of a quest: values chosen once per accepted copy, and the objectives
 * written with them.
 *
 * <p>{@code choices} pick one registry id each, from a list of {@code options} or from a
 * {@code tag}; {@code counts} pick a whole number between {@code min} and {@code max}. Inside the
 * template's {@code objectives}, {@code {name}} in a string is replaced with the chosen value, and
 * a string that is only {@code "{name}"} of a count becomes that number. The same names fill the
 * quest's text.
 *
 * @param objectives the objectives as written, with placeholders; null when the template only
 *                   fills text
 */
public record TemplateSpec(Map<String, Choice> choices, Map<String, Count> counts,
                           @Nullable JsonElement objectives) {

    /** One registry id: from {@code options}, or from the entries of {@code tag}. */
    public record Choice(RegistryKind registry, List<ResourceLocation> options, Optional<ResourceLocation> tag) {
        public static final Codec<Choice> CODEC = RecordCodecBuilder.<Choice>create(in -> in.group(
                        RegistryKind.CODEC.fieldOf("registry").forGetter(Choice::registry),
                        StrictCodecs.strictOptional(ResourceLocation.f_135803_.listOf(), "options", List.of())
                                .forGetter(Choice::options),
                        StrictCodecs.strictOptional(ResourceLocation.f_135803_, "tag").forGetter(Choice::tag))
                .apply(in, Choice::new))
                .flatXmap(choice -> choice.options().isEmpty() == choice.tag().isEmpty()
                        ? DataResult.error(() -> "a template choice takes exactly one of 'options' or 'tag'")
                        : DataResult.success(choice), DataResult::success);

        public Choice {
            options = List.copyOf(options);
        }

        /** The ids this choice may take; a tag of a world-supplied registry is not listed. */
        List<ResourceLocation> candidates() {
            if (tag.isEmpty()) {
                return options;
            }
            Registry<?> source = registry.staticRegistry();
            if (source == null) {
                return List.of();
            }
            return registry.tag(tag.get()).map(key -> entries(source, key)).orElse(List.of());
        }

        @SuppressWarnings("unchecked")
        private static List<ResourceLocation> entries(Registry<?> source, TagKey<?> key) {
            List<ResourceLocation> out = new ArrayList<>();
            Optional<HolderSet.Named<Object>> named = ((Registry<Object>) source).m_203431_((TagKey<Object>) key);
            named.ifPresent(set -> {
                for (int i = 0; i < set.m_203632_(); i++) {
                    Holder<Object> holder = set.get(i);
                    ResourceLocation id = ((Registry<Object>) source).getKey(holder.value());
                    if (id != null) {
                        out.add(id);
                    }
                }
            });
            return out;
        }
    }

    /** A whole number from {@code min} to {@code max}, both included. */
    public record Count(int min, int max) {
        public static final Codec<Count> CODEC = RecordCodecBuilder.<Count>create(in -> in.group(
                        Codec.INT.fieldOf("min").forGetter(Count::min),
                        Codec.INT.fieldOf("max").forGetter(Count::max))
                .apply(in, Count::new))
                .flatXmap(count -> count.min() < 0 || count.max() < count.min()
                        ? DataResult.error(() -> "a template count needs 0 <= min <= max, got "
                                + count.min() + ".." + count.max())
                        : DataResult.success(count), DataResult::success);
    }

    public static final Codec<TemplateSpec> CODEC = RecordCodecBuilder.create(in -> in.group(
            StrictCodecs.strictOptional(Codec.unboundedMap(Codec.STRING, Choice.CODEC), "choices", Map.of())
                    .forGetter(TemplateSpec::choices),
            StrictCodecs.strictOptional(Codec.unboundedMap(Codec.STRING, Count.CODEC), "counts", Map.of())
                    .forGetter(TemplateSpec::counts),
            StrictCodecs.strictOptional(Codec.PASSTHROUGH, "objectives")
                    .forGetter(spec -> Optional.ofNullable(spec.objectives())
                            .map(json -> new Dynamic<>(JsonOps.INSTANCE, json))))
            .apply(in, (choices, counts, objectives) -> new TemplateSpec(choices, counts,
                    objectives.map(dynamic -> dynamic.convert(JsonOps.INSTANCE).getValue()).orElse(null))));

    public TemplateSpec {
        // Kept in authored order, so values are chosen in a stable order.
        choices = new LinkedHashMap<>(choices);
        counts = new LinkedHashMap<>(counts);
    }

    /**
     * Picks a value for every choice and count. Empty when a choice has nothing to pick from, such
     * as an empty tag.
     */
    public Optional<Map<String, String>> choose(RandomGenerator random) {
        Map<String, String> values = new LinkedHashMap<>();
        for (Map.Entry<String, Choice> choice : choices.entrySet()) {
            List<ResourceLocation> candidates = choice.getValue().candidates();
            if (candidates.isEmpty()) {
                return Optional.empty();
            }
            values.put(choice.getKey(), candidates.get(random.nextInt(candidates.size())).toString());
        }
        for (Map.Entry<String, Count> count : counts.entrySet()) {
            Count range = count.getValue();
            values.put(count.getKey(), Integer.toString(range.min() + random.nextInt(range.max() - range.min() + 1)));
        }
        return Optional.of(values);
    }

    /** Why the quest cannot be offered now: a choice draws from a tag known to be empty. */
    public Optional<Component> unofferableReason() {
        for (Choice choice : choices.values()) {
            Optional<Component> reason = TagAvailability.unofferable(choice.registry(),
                    choice.tag().flatMap(id -> choice.registry().tag(id)));
            if (reason.isPresent()) {
                return reason;
            }
        }
        return Optional.empty();
    }

    /**
     * The template's objectives written with {@code values}. An error when the template has no
     * objectives, a placeholder has no value, or the written objectives do not decode.
     */
    public DataResult<List<QuestObjective>> objectives(Map<String, String> values) {
        if (objectives == null || !objectives.isJsonArray()) {
            return DataResult.error(() -> "the template has no objectives");
        }
        JsonElement written;
        try {
            written = fill(objectives, values);
        } catch (IllegalArgumentException missing) {
            return DataResult.error(missing::getMessage);
        }
        return ObjectiveTypes.CODEC.listOf().parse(JsonOps.INSTANCE, written);
    }

    private JsonElement fill(JsonElement element, Map<String, String> values) {
        if (element.isJsonArray()) {
            JsonArray out = new JsonArray();
            element.getAsJsonArray().forEach(item -> out.add(fill(item, values)));
            return out;
        }
        if (element.isJsonObject()) {
            JsonObject out = new JsonObject();
            element.getAsJsonObject().entrySet().forEach(entry -> out.add(entry.getKey(), fill(entry.getValue(), values)));
            return out;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            String text = element.getAsString();
            // A whole-string count placeholder becomes a number, so "count": "{count}" reads as an int.
            if (text.startsWith("{") && text.endsWith("}") && counts.containsKey(text.substring(1, text.length() - 1))) {
                return new JsonPrimitive(Integer.parseInt(value(values, text.substring(1, text.length() - 1))));
            }
            return new JsonPrimitive(substitute(text, values));
        }
        return element.deepCopy();
    }

    private String substitute(String text, Map<String, String> values) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            int open = text.indexOf('{', i);
            int close = open < 0 ? -1 : text.indexOf('}', open + 1);
            if (close < 0) {
                out.append(text, i, text.length());
                break;
            }
            String name = text.substring(open + 1, close);
            out.append(text, i, open);
            // Only the template's own names are filled; other braces stay as written.
            if (choices.containsKey(name) || counts.containsKey(name)) {
                out.append(value(values, name));
            } else {
                out.append(text, open, close + 1);
            }
            i = close + 1;
        }
        return out.toString();
    }

    private static String value(Map<String, String> values, String name) {
        String value = values.get(name);
        if (value == null) {
            throw new IllegalArgumentException("no value was chosen for template placeholder '" + name + "'");
        }
        return value;
    }
}
