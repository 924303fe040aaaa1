// Stand-in for DataFixerUpper 6 com.mojang.serialization.Codec: reads and writes values through any DynamicOps.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.datafixers.util.Unit;
import com.mojang.serialization.codecs.PrimitiveCodec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;

public interface Codec<A> extends Encoder<A>, Decoder<A> {
    PrimitiveCodec<Boolean> BOOL = new PrimitiveCodec<>() {
        public <T> DataResult<Boolean> read(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input);
        }

        public <T> T write(DynamicOps<T> ops, Boolean value) {
            return ops.createBoolean(value);
        }
    };
    PrimitiveCodec<Integer> INT = new PrimitiveCodec<>() {
        public <T> DataResult<Integer> read(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::intValue);
        }

        public <T> T write(DynamicOps<T> ops, Integer value) {
            return ops.createInt(value);
        }
    };
    PrimitiveCodec<Long> LONG = new PrimitiveCodec<>() {
        public <T> DataResult<Long> read(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::longValue);
        }

        public <T> T write(DynamicOps<T> ops, Long value) {
            return ops.createLong(value);
        }
    };
    PrimitiveCodec<Float> FLOAT = new PrimitiveCodec<>() {
        public <T> DataResult<Float> read(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::floatValue);
        }

        public <T> T write(DynamicOps<T> ops, Float value) {
            return ops.createFloat(value);
        }
    };
    PrimitiveCodec<Double> DOUBLE = new PrimitiveCodec<>() {
        public <T> DataResult<Double> read(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::doubleValue);
        }

        public <T> T write(DynamicOps<T> ops, Double value) {
            return ops.createDouble(value);
        }
    };
    PrimitiveCodec<String> STRING = new PrimitiveCodec<>() {
        public <T> DataResult<String> read(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }

        public <T> T write(DynamicOps<T> ops, String value) {
            return ops.createString(value);
        }
    };
    /** Keeps the raw value, whatever it is. */
    Codec<Dynamic<?>> PASSTHROUGH = new Codec<>() {
        public <T> DataResult<Pair<Dynamic<?>, T>> decode(DynamicOps<T> ops, T input) {
            return DataResult.success(Pair.of(new Dynamic<>(ops, input), ops.empty()));
        }

        public <T> DataResult<T> encode(Dynamic<?> input, DynamicOps<T> ops, T prefix) {
            if (input.getValue() == input.getOps().empty()) {
                return DataResult.success(prefix);
            }
            T value = input.convert(ops).getValue();
            if (prefix == ops.empty()) {
                return DataResult.success(value);
            }
            return ops.getMap(value).flatMap(map -> ops.mergeToMap(prefix, map))
                    .mapError(e -> "Don't know how to merge " + prefix + " and " + value);
        }
    };

    static Codec<Integer> intRange(int minInclusive, int maxInclusive) {
        Function<Integer, DataResult<Integer>> check = checkRange(minInclusive, maxInclusive);
        return INT.flatXmap(check, check);
    }

    static Codec<Float> floatRange(float minInclusive, float maxInclusive) {
        Function<Float, DataResult<Float>> check = checkRange(minInclusive, maxInclusive);
        return FLOAT.flatXmap(check, check);
    }

    static Codec<Double> doubleRange(double minInclusive, double maxInclusive) {
        Function<Double, DataResult<Double>> check = checkRange(minInclusive, maxInclusive);
        return DOUBLE.flatXmap(check, check);
    }

    private static <N extends Number & Comparable<N>> Function<N, DataResult<N>> checkRange(N min, N max) {
        return value -> value.compareTo(min) >= 0 && value.compareTo(max) <= 0 ? DataResult.success(value)
                : DataResult.error(() -> "Value " + value + " outside of range [" + min + ":" + max + "]", value);
    }

    /** A JSON-object style map with keys of any string-like codec; bad entries are reported and left out. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return new Codec<>() {
            public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> {
                    Map<K, V> read = new LinkedHashMap<>();
                    List<Pair<T, T>> failed = new ArrayList<>();
                    DataResult<Unit> result = DataResult.success(Unit.INSTANCE);
                    for (Pair<T, T> entry : (Iterable<Pair<T, T>>) map.entries()::iterator) {
                        DataResult<Pair<K, V>> kv = keyCodec.parse(ops, entry.getFirst())
                                .apply2(Pair::of, elementCodec.parse(ops, entry.getSecond()));
                        if (kv.error().isPresent()) {
                            failed.add(entry);
                        }
                        result = result.apply2((u, p) -> {
                            read.put(p.getFirst(), p.getSecond());
                            return u;
                        }, kv);
                    }
                    Map<K, V> elements = Collections.unmodifiableMap(read);
                    T errors = ops.createMap(failed.stream());
                    return result.map(u -> elements).setPartial(elements).mapError(e -> e + " missed input: " + errors);
                }).map(r -> Pair.of(r, input));
            }

            public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                RecordBuilder<T> builder = ops.mapBuilder();
                input.forEach((k, v) -> builder.add(keyCodec.encodeStart(ops, k), elementCodec.encodeStart(ops, v)));
                return builder.build(prefix);
            }
        };
    }

    /** Bad elements are reported and left out of the partial result. */
    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return new Codec<>() {
            // The remainder is ops.empty() even when elements fail to decode, while DFU 6's list
            // codec returns the failed elements, as a list, in that place.
            public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<A> read = new ArrayList<>();
                    DataResult<Unit> result = DataResult.success(Unit.INSTANCE);
                    for (T t : (Iterable<T>) stream::iterator) {
                        result = result.apply2((u, p) -> {
                            read.add(p.getFirst());
                            return u;
                        }, element.decode(ops, t));
                    }
                    Pair<List<A>, T> pair = Pair.of(Collections.unmodifiableList(read), ops.empty());
                    return result.map(u -> pair).setPartial(pair);
                });
            }

            public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                List<T> written = new ArrayList<>();
                DataResult<Unit> result = DataResult.success(Unit.INSTANCE);
                for (A a : input) {
                    result = result.apply2((u, t) -> {
                        written.add(t);
                        return u;
                    }, element.encodeStart(ops, a));
                }
                return result.flatMap(u -> ops.mergeToList(prefix, written));
            }

            @Override
            public String toString() {
                return "ListCodec[" + element + "]";
            }
        };
    }

    /** A required field; a bad value's error is prefixed with the field name. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            public <T> Stream<T> keys(DynamicOps<T> ops) {
                return Stream.of(ops.createString(name));
            }

            public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
                T value = input.get(name);
                if (value == null) {
                    return DataResult.error(() -> "No key " + name + " in " + input);
                }
                return codec.parse(ops, value).mapError(e -> "\"" + name + "\": " + e);
            }

            public <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return prefix.add(name, codec.encodeStart(ops, input));
            }

            @Override
            public String toString() {
                return "Field[" + name + ": " + codec + "]";
            }
        };
    }

    /** An optional field; as in DFU 6, a value that does not decode counts as absent. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            public <T> Stream<T> keys(DynamicOps<T> ops) {
                return Stream.of(ops.createString(name));
            }

            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, MapLike<T> input) {
                T value = input.get(name);
                return DataResult.success(value == null ? Optional.empty() : codec.parse(ops, value).result());
            }

            public <T> RecordBuilder<T> encode(Optional<A> input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return input.isPresent() ? prefix.add(name, codec.encodeStart(ops, input.get())) : prefix;
            }

            @Override
            public String toString() {
                return "OptionalFieldCodec[" + name + ": " + codec + "]";
            }
        };
    }

    /**
     * Codecs made here and by comapFlatMap print "[flatXmapped]"; in DFU 6 they print "[xmapped]"
     * and "[comapFlatMapped]".
     */
    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
                                      Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> codec = this;
        return new Codec<>() {
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return codec.decode(ops, input).flatMap(p -> to.apply(p.getFirst()).map(s -> Pair.of(s, p.getSecond())));
            }

            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return from.apply(input).flatMap(a -> codec.encode(a, ops, prefix));
            }

            @Override
            public String toString() {
                return codec + "[flatXmapped]";
            }
        };
    }

    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type,
                                  Function<? super A, ? extends Codec<? extends E>> codec) {
        return partialDispatch(typeKey, type.andThen(DataResult::success), codec.andThen(DataResult::success));
    }

    default <E> Codec<E> partialDispatch(String typeKey, Function<? super E, ? extends DataResult<? extends A>> type,
                                         Function<? super A, ? extends DataResult<? extends Codec<? extends E>>> codec) {
        return keyDispatch(typeKey, type, codec).codec();
    }

    /**
     * A map codec (fields) is read from the same object as the type key; any other codec reads
     * the "value" entry.
     */
    @SuppressWarnings("unchecked")
    private <E> MapCodec<E> keyDispatch(String typeKey, Function<? super E, ? extends DataResult<? extends A>> type,
                                        Function<? super A, ? extends DataResult<? extends Codec<? extends E>>> codec) {
        Codec<A> keyCodec = this;
        Function<A, DataResult<Codec<E>>> lookup = key -> codec.apply(key).map(c -> (Codec<E>) c);
        return new MapCodec<>() {
            public <T> Stream<T> keys(DynamicOps<T> ops) {
                return Stream.of(typeKey, "value").map(ops::createString);
            }

            // DynamicOps.compressMaps() is never checked here, while DFU 6's dispatch codec takes
            // a separate path for ops that compress maps.
            public <T> DataResult<E> decode(DynamicOps<T> ops, MapLike<T> input) {
                T key = input.get(typeKey);
                if (key == null) {
                    return DataResult.error(() -> "Input does not contain a key [" + typeKey + "]: " + input);
                }
                return keyCodec.parse(ops, key).flatMap(lookup).flatMap(c -> {
                    if (c instanceof MapCodec.MapCodecCodec<E> map) {
                        return map.codec().decode(ops, input);
                    }
                    T value = input.get("value");
                    if (value == null) {
                        return DataResult.error(() -> "Input does not have a \"value\" entry: " + input);
                    }
                    return c.parse(ops, value);
                });
            }

            public <T> RecordBuilder<T> encode(E input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                DataResult<A> key = type.apply(input).map(k -> (A) k);
                DataResult<Codec<E>> found = key.flatMap(lookup);
                if (found.result().isEmpty()) {
                    return prefix.withErrorsFrom(found);
                }
                Codec<E> c = found.result().get();
                DataResult<T> keyValue = key.flatMap(k -> keyCodec.encodeStart(ops, k));
                if (c instanceof MapCodec.MapCodecCodec<E> map) {
                    return map.codec().encode(input, ops, prefix).add(typeKey, keyValue);
                }
                return prefix.add(typeKey, keyValue).add("value", c.encodeStart(ops, input));
            }

            @Override
            public String toString() {
                return "KeyDispatchCodec[" + keyCodec + "]";
            }
        };
    }
}
