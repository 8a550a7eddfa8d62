// Stand-in for Minecraft's ChunkTrackingView (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.server.level;

import java.util.function.Consumer;

import net.minecraft.world.level.ChunkPos;

/** The chunks a player is sent (tracks): the square of chunks within viewDistance of center. */
public interface ChunkTrackingView {
    ChunkTrackingView EMPTY = new ChunkTrackingView() {
        @Override
        public boolean contains(int x, int z) {
            return false;
        }

        @Override
        public void forEach(Consumer<ChunkPos> consumer) {
        }
    };

    static ChunkTrackingView of(ChunkPos center, int viewDistance) {
        return new Positioned(center, viewDistance);
    }

    boolean contains(int x, int z);

    void forEach(Consumer<ChunkPos> consumer);

    record Positioned(ChunkPos center, int viewDistance) implements ChunkTrackingView {
        @Override
        public boolean contains(int x, int z) {
            // A square here; Minecraft tracks a roughly circular area instead.
            return Math.abs(x - center.x()) <= viewDistance && Math.abs(z - center.z()) <= viewDistance;
        }

        @Override
        public void forEach(Consumer<ChunkPos> consumer) {
            for (int x = center.x() - viewDistance; x <= center.x() + viewDistance; x++) {
                for (int z = center.z() - viewDistance; z <= center.z() + viewDistance; z++) {
                    consumer.accept(new ChunkPos(x, z));
                }
            }
        }
    }
}
