// Stand-in for Minecraft's TicketType (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.server.level;

/**
 * A kind of chunk ticket. timeout: ticks after which a ticket of this type expires (0 = never).
 * flags: a bit set of the FLAG_ constants; only tickets with FLAG_LOADING load chunks.
 */
public final class TicketType {
    public static final int FLAG_PERSIST = 1;
    public static final int FLAG_LOADING = 2;
    public static final int FLAG_SIMULATION = 4;
    public static final int FLAG_KEEP_DIMENSION_ACTIVE = 8;
    public static final int FLAG_CAN_EXPIRE_IF_UNLOADED = 16;

    private final long timeout;
    private final int flags;

    public TicketType(long timeout, int flags) {
        this.timeout = timeout;
        this.flags = flags;
    }

    public long timeout() {
        return timeout;
    }

    public boolean hasTimeout() {
        return timeout > 0L;
    }

    public boolean doesLoad() {
        return (flags & FLAG_LOADING) != 0;
    }

    @Override
    public String toString() {
        return "TicketType{timeout=" + timeout + ", flags=" + flags + "}";
    }
}
