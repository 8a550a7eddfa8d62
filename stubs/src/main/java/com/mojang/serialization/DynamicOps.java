// Stand-in for Mojang's serialization DynamicOps; not Mojang's code, written from the quantumshards mod's calls.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/**
 * A data format the codecs read and write: primitives, lists and string-keyed maps.
 */
public interface DynamicOps<T> {
    /**
     * Map keys are Strings throughout this stub, unlike DataFixerUpper's DynamicOps, whose maps
     * are keyed by values of T.
     */
    T empty();

    T createByte(byte value);

    T createInt(int value);

    T createLong(long value);

    T createDouble(double value);

    T createString(String value);

    default T createBoolean(boolean value) {
        return createByte((byte) (value ? 1 : 0));
    }

    DataResult<Number> getNumberValue(T input);

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(number -> number.byteValue() != 0);
    }

    DataResult<String> getStringValue(T input);

    T createList(Stream<T> input);

    DataResult<Stream<T>> getStream(T input);

    default T createIntList(IntStream input) {
        return createList(input.mapToObj(this::createInt));
    }

    default DataResult<IntStream> getIntStream(T input) {
        return getStream(input).flatMap(stream -> {
            var values = stream.map(this::getNumberValue).toList();
            for (DataResult<Number> value : values) {
                if (value.isError()) {
                    return DataResult.error(() -> "Not an int list: " + input);
                }
            }
            return DataResult.success(values.stream().mapToInt(value -> value.getOrThrow().intValue()));
        });
    }

    /** Builds a map value; keys keep the given map's order. */
    T createMap(Map<String, T> map);

    /** Reads a map value as its string-keyed entries. */
    DataResult<Map<String, T>> getMap(T input);
}
