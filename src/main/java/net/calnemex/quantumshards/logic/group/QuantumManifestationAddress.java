/*
 * Names one manifestation by its group id together with its key within that group.
 */
package net.calnemex.quantumshards.logic.group;

import java.util.UUID;

record QuantumManifestationAddress(UUID groupId, QuantumManifestationKey key) {
}
