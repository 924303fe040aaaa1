// Stand-in for DataFixerUpper 6 com.mojang.serialization.RecordBuilder: collects the fields of a map being encoded.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.datafixers.util.Unit;
import java.util.LinkedHashMap;
import java.util.Map;

public interface RecordBuilder<T> {
    DynamicOps<T> ops();

    RecordBuilder<T> add(T key, DataResult<T> value);

    RecordBuilder<T> add(DataResult<T> key, DataResult<T> value);

    RecordBuilder<T> withErrorsFrom(DataResult<?> result);

    /** The fields merged into prefix. */
    DataResult<T> build(T prefix);

    default RecordBuilder<T> add(String key, DataResult<T> value) {
        return add(ops().createString(key), value);
    }

    /** Keeps the fields in order and merges them at build time; errors accumulate. */
    final class MapBuilder<T> implements RecordBuilder<T> {
        private final DynamicOps<T> ops;
        private final Map<T, T> fields = new LinkedHashMap<>();
        private DataResult<Unit> status = DataResult.success(Unit.INSTANCE);

        public MapBuilder(DynamicOps<T> ops) {
            this.ops = ops;
        }

        @Override
        public DynamicOps<T> ops() {
            return ops;
        }

        @Override
        public RecordBuilder<T> add(T key, DataResult<T> value) {
            status = status.apply2((u, v) -> {
                fields.put(key, v);
                return u;
            }, value);
            return this;
        }

        @Override
        public RecordBuilder<T> add(DataResult<T> key, DataResult<T> value) {
            status = status.apply2((u, kv) -> {
                fields.put(kv.getFirst(), kv.getSecond());
                return u;
            }, key.apply2(Pair::of, value));
            return this;
        }

        @Override
        public RecordBuilder<T> withErrorsFrom(DataResult<?> result) {
            status = status.flatMap(u -> result.map(r -> u));
            return this;
        }

        @Override
        public DataResult<T> build(T prefix) {
            // The collected fields stay after build, so a second build merges them again, where
            // the library's MapBuilder starts again empty after each build.
            return status.flatMap(u -> ops.mergeToMap(prefix, fields));
        }
    }
}
