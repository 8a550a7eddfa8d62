/*
 * Declares a getter and setter for one boolean dormant flag.
 */
package net.calnemex.quantumshards.client;

public interface DormantItemRenderStateAccess {
	boolean quantumShards$isDormant();

	void quantumShards$setDormant(boolean dormant);
}
