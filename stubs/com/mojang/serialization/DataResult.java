// Stand-in for DataFixerUpper 6 com.mojang.serialization.DataResult: a value, or an error message with an optional partial value.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

public final class DataResult<R> {
    /** The result on success; the partial result, if any, on error. */
    private final Optional<R> value;
    /** Null on success. */
    private final Supplier<String> message;

    private DataResult(Optional<R> value, Supplier<String> message) {
        this.value = value;
        this.message = message;
    }

    public static <R> DataResult<R> success(R result) {
        return new DataResult<>(Optional.of(result), null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(Optional.empty(), message);
    }

    public static <R> DataResult<R> error(Supplier<String> message, R partialResult) {
        // Keeps no partial value when partialResult is null, where the library's
        // DataResult.error(message, partialResult) wraps it with Optional.of and so throws
        // NullPointerException on null.
        return new DataResult<>(Optional.ofNullable(partialResult), message);
    }

    public Optional<R> result() {
        return message == null ? value : Optional.empty();
    }

    public Optional<PartialResult<R>> error() {
        return message == null ? Optional.empty() : Optional.of(new PartialResult<>(message, value));
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        return new DataResult<>(value.map(function), message);
    }

    public <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> function) {
        if (value.isEmpty()) {
            return new DataResult<>(Optional.empty(), message);
        }
        DataResult<R2> second = function.apply(value.get());
        return message == null ? second : new DataResult<>(second.value, join(message, second.message));
    }

    public <R2, S> DataResult<S> apply2(BiFunction<R, R2, S> function, DataResult<R2> second) {
        Optional<S> both = value.isPresent() && second.value.isPresent()
                ? Optional.of(function.apply(value.get(), second.value.get())) : Optional.empty();
        return new DataResult<>(both, join(message, second.message));
    }

    public DataResult<R> mapError(UnaryOperator<String> function) {
        Supplier<String> old = message;
        return old == null ? this : new DataResult<>(value, () -> function.apply(old.get()));
    }

    public DataResult<R> setPartial(R partial) {
        return message == null ? this : new DataResult<>(Optional.of(partial), message);
    }

    private static Supplier<String> join(Supplier<String> first, Supplier<String> second) {
        if (first == null) {
            return second;
        }
        return second == null ? first : () -> first.get() + "; " + second.get();
    }

    @Override
    public String toString() {
        return message == null ? "DataResult.Success[" + value.get() + "]"
                : "DataResult.Error['" + message.get() + "'" + value.map(v -> ": " + v).orElse("") + "]";
    }

    /** The error side: its message and the partial value, if one was kept. */
    public static final class PartialResult<R> {
        private final Supplier<String> message;
        private final Optional<R> partialResult;

        public PartialResult(Supplier<String> message, Optional<R> partialResult) {
            this.message = message;
            this.partialResult = partialResult;
        }

        public String message() {
            return message.get();
        }

        @Override
        public String toString() {
            return "DynamicException[" + message() + " " + partialResult + "]";
        }
    }
}
