// Stand-in for Forge 1.20.1 net.minecraftforge.common.util.LazyOptional: a capability instance, made on first use, that can be invalidated.
package net.minecraftforge.common.util;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

public final class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    private final Supplier<T> supplier;
    private T value;
    /**
     * Nothing in this stub sets this to false, so an instance stays present; Forge's invalidate()
     * clears it and notifies the listeners.
     */
    private boolean valid = true;

    private LazyOptional(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(Supplier<T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    public static <T> LazyOptional<T> empty() {
        return EMPTY.cast();
    }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() {
        return (LazyOptional<X>) this;
    }

    public boolean isPresent() {
        return supplier != null && valid;
    }

    private synchronized T getValue() {
        if (!isPresent()) {
            return null;
        }
        if (value == null) {
            value = Objects.requireNonNull(supplier.get(), "Supplier should not return null value");
        }
        return value;
    }

    public void ifPresent(Consumer<? super T> consumer) {
        T present = getValue();
        if (present != null) {
            consumer.accept(present);
        }
    }

    public Optional<T> resolve() {
        return Optional.ofNullable(getValue());
    }
}
