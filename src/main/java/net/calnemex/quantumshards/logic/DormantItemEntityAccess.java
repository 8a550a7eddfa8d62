/*
 * Declares a getter and setter pair for a boolean dormant flag.
 */
package net.calnemex.quantumshards.logic;

public interface DormantItemEntityAccess {
    boolean quantumShards$isDormant();

    void quantumShards$setDormant(boolean dormant);
}
