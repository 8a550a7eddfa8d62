// Stand-in for Mojang's serialization ListCodec; not Mojang's code, written from the quantumshards mod's calls.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of elements with a size between minSize and maxSize, checked both ways; one bad element
 * fails the whole list.
 */
public record ListCodec<E>(Codec<E> elementCodec, int minSize, int maxSize) implements Codec<List<E>> {
    @Override
    public <T> DataResult<Pair<List<E>, T>> decode(DynamicOps<T> ops, T input) {
        return ops.getStream(input).flatMap(stream -> {
            List<T> elements = stream.toList();
            DataResult<Void> size = checkSize(elements.size());
            if (size.isError()) {
                return size.map(ignored -> null);
            }
            List<E> decoded = new ArrayList<>(elements.size());
            for (int index = 0; index < elements.size(); index++) {
                DataResult<E> element = elementCodec.parse(ops, elements.get(index));
                // The first element that fails ends the decode with only its error here, while the
                // library's ListCodec goes on past bad elements and returns an error that still
                // carries the elements it could decode.
                if (element instanceof DataResult.Error<E> error) {
                    int failed = index;
                    return DataResult.error(() -> "Element " + failed + ": " + error.message());
                }
                decoded.add(element.getOrThrow());
            }
            return DataResult.success(Pair.of(List.copyOf(decoded), ops.empty()));
        });
    }

    @Override
    public <T> DataResult<T> encode(List<E> input, DynamicOps<T> ops, T prefix) {
        DataResult<Void> size = checkSize(input.size());
        if (size.isError()) {
            return size.map(ignored -> null);
        }
        // This stub rejects any non-empty prefix, while the library's ListCodec merges the encoded
        // list into a list prefix.
        if (!ops.empty().equals(prefix)) {
            return DataResult.error(() -> "Cannot merge a list into " + prefix);
        }
        List<T> encoded = new ArrayList<>(input.size());
        for (E element : input) {
            DataResult<T> value = elementCodec.encodeStart(ops, element);
            if (value instanceof DataResult.Error<T> error) {
                return DataResult.error(error.messageSupplier());
            }
            encoded.add(value.getOrThrow());
        }
        return DataResult.success(ops.createList(encoded.stream()));
    }

    private DataResult<Void> checkSize(int size) {
        if (size < minSize) {
            return DataResult.error(() -> "List is too short: " + size + ", expected range [" + minSize + "-" + maxSize + "]");
        }
        if (size > maxSize) {
            return DataResult.error(() -> "List is too long: " + size + ", expected range [" + minSize + "-" + maxSize + "]");
        }
        return DataResult.success(null);
    }
}
