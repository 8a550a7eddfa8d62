// Stand-in for Minecraft's ServerChunkCache (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * Decides which chunks of a ServerLevel are loaded: those within the radius of a loading ticket
 * and those within the view distance of a player in the level. Changes take effect on the next
 * tick(), as the game loads chunks in the background.
 */
public class ServerChunkCache extends ChunkSource {
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState;
    private final Map<Ticket, Integer> tickets = new HashMap<>();
    private final Map<Ticket, Long> expiries = new HashMap<>();
    private final Set<Long> loaded = new LinkedHashSet<>();
    private int viewDistance = 2;

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator, RandomState randomState) {
        this.level = level;
        this.generator = generator;
        this.randomState = randomState;
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public RandomState randomState() {
        return randomState;
    }

    /** Chunks within this many chunks (square) of a player stay loaded. */
    public void setViewDistance(int viewDistance) {
        this.viewDistance = Math.max(0, viewDistance);
    }

    /** Adds one reference to the ticket keeping the square of chunks within radius of pos loaded. */
    public void addTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        Ticket ticket = new Ticket(type, pos, radius);
        tickets.merge(ticket, 1, Integer::sum);
        if (type.hasTimeout()) {
            expiries.put(ticket, level.getGameTime() + type.timeout());
        }
    }

    /** Removes one reference to the ticket; the chunks unload on a later tick once nothing holds them. */
    public void removeTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        Ticket ticket = new Ticket(type, pos, radius);
        Integer count = tickets.get(ticket);
        if (count == null) {
            return;
        }
        if (count > 1) {
            tickets.put(ticket, count - 1);
        } else {
            tickets.remove(ticket);
            expiries.remove(ticket);
        }
    }

    @Override
    public LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return loaded.contains(ChunkPos.pack(chunkX, chunkZ)) ? level.getChunk(chunkX, chunkZ) : null;
    }

    public int getLoadedChunksCount() {
        return loaded.size();
    }

    /** Expires timed tickets, then loads and unloads chunks to match the tickets and players. */
    public void tick(BooleanSupplier hasTimeLeft, boolean tickChunks) {
        // hasTimeLeft and tickChunks have no effect in this stub; Minecraft's tick uses them to
        // bound its chunk work and skips ticking chunks when tickChunks is false.
        long now = level.getGameTime();
        expiries.entrySet().removeIf(entry -> {
            if (entry.getValue() <= now) {
                tickets.remove(entry.getKey());
                return true;
            }
            return false;
        });
        Set<Long> wanted = new HashSet<>();
        for (Ticket ticket : tickets.keySet()) {
            if (ticket.type().doesLoad()) {
                addSquare(wanted, ticket.pos(), ticket.radius());
            }
        }
        for (ServerPlayer player : level.players()) {
            addSquare(wanted, ChunkPos.containing(BlockPos.containing(player.position())), viewDistance);
        }
        for (Long key : List.copyOf(loaded)) {
            if (!wanted.contains(key)) {
                level.unloadChunk(ChunkPos.unpack(key));
                loaded.remove(key);
            }
        }
        for (Long key : wanted) {
            if (!loaded.contains(key)) {
                loaded.add(key);
                level.loadChunk(ChunkPos.unpack(key));
            }
        }
    }

    private static void addSquare(Set<Long> chunks, ChunkPos center, int radius) {
        for (int x = center.x() - radius; x <= center.x() + radius; x++) {
            for (int z = center.z() - radius; z <= center.z() + radius; z++) {
                chunks.add(ChunkPos.pack(x, z));
            }
        }
    }

    private record Ticket(TicketType type, ChunkPos pos, int radius) {
    }
}
