// Stand-in for Mojang's serialization PrimitiveCodec; not Mojang's code, written from the quantumshards mod's calls.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

/**
 * A codec for a single primitive value; it cannot be merged into a non-empty prefix.
 */
public interface PrimitiveCodec<A> extends Codec<A> {
    <T> DataResult<A> read(DynamicOps<T> ops, T input);

    <T> T write(DynamicOps<T> ops, A value);

    @Override
    default <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
        return read(ops, input).map(value -> Pair.of(value, ops.empty()));
    }

    @Override
    default <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
        // This check is fixed here; the library leaves it to ops.mergeToPrimitive, which an ops
        // may override.
        if (!ops.empty().equals(prefix)) {
            return DataResult.error(() -> "Cannot merge primitive " + input + " into " + prefix);
        }
        return DataResult.success(write(ops, input));
    }
}
