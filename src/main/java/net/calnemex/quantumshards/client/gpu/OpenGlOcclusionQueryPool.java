/*
 * Implements the query pool on OpenGL with one GL query object per slot, generated in the
 * constructor and deleted on close. Callers bracket draws with begin(index) and end(), then poll
 * tryRead for the first queryCount slots. Here reset only validates the count and issues no GL
 * call.
 */
package net.calnemex.quantumshards.client.gpu;

import java.util.BitSet;
import java.util.Optional;

import org.lwjgl.opengl.GL33C;

public final class OpenGlOcclusionQueryPool implements OcclusionQueryPool {
    /**
     * Query object names, one per slot; the array length is the capacity.
     */
    private final int[] handles;

    private boolean closed;

    public OpenGlOcclusionQueryPool(int capacity) {
        if (capacity < 1) {
            throw new IllegalArgumentException("Occlusion query capacity must be positive");
        }
        this.handles = new int[capacity];
        GL33C.glGenQueries(this.handles);
    }

    @Override
    public int capacity() {
        return this.handles.length;
    }

    @Override
    public void reset(int queryCount) {
        this.checkCount(queryCount);
    }

    public void begin(int query) {
        checkIndex(query);
        GL33C.glBeginQuery(GL33C.GL_ANY_SAMPLES_PASSED, this.handles[query]);
    }

    /**
     * No index is taken because GL ends whichever any-samples-passed query is active on that
     * target.
     */
    public void end() {
        if (this.closed) {
            throw new IllegalStateException("OpenGL occlusion query pool is closed");
        }
        GL33C.glEndQuery(GL33C.GL_ANY_SAMPLES_PASSED);
    }

    @Override
    public Optional<BitSet> tryRead(int queryCount) {
        this.checkCount(queryCount);
        // Only the last query's availability is polled, and a false result means nothing is read
        // yet. The per-query GL_QUERY_RESULT reads below wait for a result that is still pending.
        if (queryCount > 0
                && GL33C.glGetQueryObjecti(this.handles[queryCount - 1], GL33C.GL_QUERY_RESULT_AVAILABLE) == GL33C.GL_FALSE) {
            return Optional.empty();
        }

        BitSet visible = new BitSet(queryCount);
        for (int query = 0; query < queryCount; query++) {
            // Any nonzero sample result marks the slot visible; for example, query 2 returning 1
            // sets bit 2.
            if (GL33C.glGetQueryObjecti(this.handles[query], GL33C.GL_QUERY_RESULT) != 0) {
                visible.set(query);
            }
        }
        return Optional.of(visible);
    }

    @Override
    public void close() {
        // The closed flag turns repeat close calls into no-ops and makes later count and index
        // checks throw.
        if (!this.closed) {
            this.closed = true;
            GL33C.glDeleteQueries(this.handles);
        }
    }

    private void checkCount(int queryCount) {
        if (this.closed || queryCount < 0 || queryCount > this.handles.length) {
            throw new IllegalArgumentException("Invalid OpenGL occlusion query count: " + queryCount);
        }
    }

    private void checkIndex(int query) {
        if (this.closed || query < 0 || query >= this.handles.length) {
            throw new IndexOutOfBoundsException("Invalid OpenGL occlusion query index: " + query);
        }
    }
}
