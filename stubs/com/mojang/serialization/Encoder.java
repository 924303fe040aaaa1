// Stand-in for DataFixerUpper 6 com.mojang.serialization.Encoder: writes a value to a serialized form.
package com.mojang.serialization;

public interface Encoder<A> {
    /** Writes the value merged into prefix. */
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encode(input, ops, ops.empty());
    }
}
