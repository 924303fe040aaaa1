package dev.selradex.mcaquests.quest;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.selradex.mcaquests.data.StrictCodecs;
import dev.selradex.mcaquests.quest.template.PlaceholderResolver;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;

/**
 * Authored text: a literal, or a translation key with its arguments. Literal text may carry
 * {@code {name}} placeholders, filled in by a {@link PlaceholderResolver}.
 *
 * <p>In JSON it is either a plain string (a literal) or an object in the shape of a chat
 * component: {@code {"text": ...}} or {@code {"translate": ..., "with": [...]}}. With both, the
 * text is the fallback shown when the key has no translation.
 */
public record QuestText(Optional<String> text, Optional<String> translate, List<QuestText> with) {

    /** A plain string or a component-shaped object. */
    public static final Codec<QuestText> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<QuestText, T>> decode(DynamicOps<T> ops, T input) {
            DataResult<Pair<String, T>> plain = Codec.STRING.decode(ops, input);
            if (plain.result().isPresent()) {
                return plain.map(pair -> Pair.of(literal(pair.getFirst()), pair.getSecond()));
            }
            return Holder.OBJECT.decode(ops, input);
        }

        @Override
        public <T> DataResult<T> encode(QuestText input, DynamicOps<T> ops, T prefix) {
            // A bare literal is written back as a plain string.
            if (input.translate().isEmpty() && input.with().isEmpty() && input.text().isPresent()) {
                return Codec.STRING.encode(input.text().get(), ops, prefix);
            }
            return Holder.OBJECT.encode(input, ops, prefix);
        }

        @Override
        public String toString() {
            return "QuestText";
        }
    };

    public QuestText {
        with = List.copyOf(with);
    }

    public static QuestText literal(String text) {
        return new QuestText(Optional.of(text), Optional.empty(), List.of());
    }

    /** The text with no placeholder filled in. */
    public Component resolve() {
        return resolve(PlaceholderResolver.NONE);
    }

    /** The text with its placeholders filled in by {@code resolver}, arguments included. */
    public Component resolve(PlaceholderResolver resolver) {
        if (translate.isPresent()) {
            Object[] args = new Object[with.size()];
            for (int i = 0; i < args.length; i++) {
                args[i] = with.get(i).resolve(resolver);
            }
            return text.isPresent()
                    ? Component.m_264642_(translate.get(), text.get(), args)
                    : Component.m_237110_(translate.get(), args);
        }
        // A text with neither part shows nothing.
        return text.map(resolver::apply).orElseGet(Component::m_237119_);
    }

    /** The object form; held apart so that it can refer back to {@link #CODEC} for its arguments. */
    private static final class Holder {
        static final Codec<QuestText> OBJECT = RecordCodecBuilder.create(instance -> instance.group(
                StrictCodecs.strictOptional(Codec.STRING, "text").forGetter(QuestText::text),
                StrictCodecs.strictOptional(Codec.STRING, "translate").forGetter(QuestText::translate),
                StrictCodecs.strictOptional(CODEC.listOf(), "with", List.of()).forGetter(QuestText::with)
        ).apply(instance, QuestText::new));
    }
}
