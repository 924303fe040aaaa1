// Stand-in for Minecraft 1.20.1 net.minecraft.util.ExtraCodecs: Mojang's extra codecs (the int ranges).
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.function.Function;

public final class ExtraCodecs {
    /** NON_NEGATIVE_INT. */
    public static final Codec<Integer> f_144628_ = intRangeWithMessage(0, Integer.MAX_VALUE,
            v -> "Value must be non-negative: " + v);
    /** POSITIVE_INT. */
    public static final Codec<Integer> f_144629_ = intRangeWithMessage(1, Integer.MAX_VALUE,
            v -> "Value must be positive: " + v);

    private ExtraCodecs() {
    }

    /** intRange: an int in [min, max]. */
    public static Codec<Integer> m_269197_(int min, int max) {
        return intRangeWithMessage(min, max, v -> "Value must be within range [" + min + ";" + max + "]: " + v);
    }

    private static Codec<Integer> intRangeWithMessage(int min, int max, Function<Integer, String> message) {
        Function<Integer, DataResult<Integer>> check = v -> v >= min && v <= max
                ? DataResult.success(v) : DataResult.error(() -> message.apply(v));
        return Codec.INT.flatXmap(check, check);
    }
}
