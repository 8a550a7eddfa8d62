package net.calnemex.quantumshards.logic;

/**
 * Shared limits for shard groups.
 */
public final class QuantumShardLimits {
	/** Maximum number of hypothetical outcomes. */
	public static final int MAX_HYPOTHETICALS = 4;

	/** One visibility bit per hypothetical plus one more. */
	public static final int MAX_VISIBILITY_BITS = MAX_HYPOTHETICALS + 1;

	/** Default number of arrangements. */
	public static final int DEFAULT_ARRANGEMENT_COUNT = 5;

	/** Maximum stack size. */
	public static final int MAX_STACK_SIZE = 64;

	/** Ticks a visibility report is retained. */
	public static final int VISIBILITY_REPORT_RETENTION_TICKS = 100;

	private QuantumShardLimits() {
	}
}
