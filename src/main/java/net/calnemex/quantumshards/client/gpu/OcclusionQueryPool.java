/*
 * Contract for a fixed-size set of occlusion queries: reset a prefix, read its visibility bits,
 * close.
 */
package net.calnemex.quantumshards.client.gpu;

import java.util.BitSet;
import java.util.Optional;

public interface OcclusionQueryPool extends AutoCloseable {
    int capacity();

    void reset(int queryCount);

    Optional<BitSet> tryRead(int queryCount);

    @Override
    void close();
}
