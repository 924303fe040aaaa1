package dev.selradex.mcaquests.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Stream;

/**
 * Codec helpers that refuse to guess.
 *
 * <p>An optional field read with {@link #strictOptional} may be left out, but when it is present
 * its value must decode: a malformed value is an error naming the field, never a silent fall back
 * to the default.
 */
public final class StrictCodecs {

    private StrictCodecs() {
    }

    /**
     * An optional field: absent reads as empty, present must decode. Empty is not written.
     */
    public static <A> MapCodec<Optional<A>> strictOptional(Codec<A> codec, String field) {
        return new MapCodec<>() {
            @Override
            public <T> Stream<T> keys(DynamicOps<T> ops) {
                return Stream.of(ops.createString(field));
            }

            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, MapLike<T> input) {
                T value = input.get(field);
                if (value == null) {
                    return DataResult.success(Optional.empty());
                }
                // The element's own message is kept, prefixed with the field it came from.
                return codec.parse(ops, value).<Optional<A>>map(Optional::of)
                        .mapError(message -> "'" + field + "': " + message);
            }

            @Override
            public <T> RecordBuilder<T> encode(Optional<A> input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return input.isPresent() ? prefix.add(field, codec.encodeStart(ops, input.get())) : prefix;
            }

            @Override
            public String toString() {
                return "StrictOptional[" + field + " " + codec + "]";
            }
        };
    }

    /**
     * An optional field with a default: absent reads as {@code defaultValue}, present must decode.
     * A value equal to the default is not written.
     */
    public static <A> MapCodec<A> strictOptional(Codec<A> codec, String field, A defaultValue) {
        return strictOptional(codec, field).xmap(
                value -> value.orElse(defaultValue),
                value -> Objects.equals(value, defaultValue) ? Optional.empty() : Optional.of(value));
    }

    /**
     * Decodes {@code input}. On failure the error message goes to {@code onError} and the result is
     * empty; an exception thrown by {@code onError} propagates to the caller.
     */
    public static <T, J> Optional<T> parse(Codec<T> codec, DynamicOps<J> ops, J input, Consumer<String> onError) {
        DataResult<T> result = codec.parse(ops, input);
        Optional<String> error = result.error().map(DataResult.PartialResult::message);
        if (error.isPresent()) {
            // A partial result is not used: strict parsing takes all or nothing.
            onError.accept(error.get());
            return Optional.empty();
        }
        return result.result();
    }
}
