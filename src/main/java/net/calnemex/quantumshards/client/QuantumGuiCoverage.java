/*
 * Tracks one covered flag guarded by a sequence number, so stale updates are ignored and callers
 * learn whether an accepted update changed anything.
 */
package net.calnemex.quantumshards.client;

final class QuantumGuiCoverage {
    private static long sequence = Long.MIN_VALUE;
    private static boolean covered;

    private QuantumGuiCoverage() {
    }

    static boolean isCovered() {
        return covered;
    }

    /**
     * Equal sequences are accepted: starting at sequence 5 with false, apply(4, true) returns
     * false, while apply(5, true) returns true.
     */
    static boolean apply(long replacementSequence, boolean replacement) {
        if (replacementSequence < sequence) {
            return false;
        }
        boolean changed = sequence == Long.MIN_VALUE || covered != replacement;
        sequence = replacementSequence;
        covered = replacement;
        return changed;
    }

    static void clear() {
        sequence = Long.MIN_VALUE;
        covered = false;
    }
}
