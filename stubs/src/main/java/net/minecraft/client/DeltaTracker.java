// Stand-in for Minecraft's DeltaTracker (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client;

// How far the current frame is between the last game tick and the next (0 to 1).
public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);

    // The client's tracker.
    final class Timer implements DeltaTracker {
        private float partialTick = 1.0F;

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            // Always 1, ignoring the argument; Minecraft's timer tracks real elapsed time.
            return partialTick;
        }
    }
}
