/*
 * A pair of calls that open and close one indexed query of a pool.
 */
package net.calnemex.quantumshards.client.gpu;

public interface OcclusionQueryPass {
    void quantumShards$beginOcclusionQuery(OcclusionQueryPool pool, int query);

    void quantumShards$endOcclusionQuery(OcclusionQueryPool pool, int query);
}
