// Stand-in for Minecraft's DeltaTracker (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client;

// How far the current frame is between the last game tick and the next (0 to 1).
public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);

    // The client's tracker: the host sets the partial tick of the frame it draws.
    final class Timer implements DeltaTracker {
        private float partialTick = 1.0F;

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return partialTick;
        }

        public void setPartialTick(float partialTick) {
            if (partialTick < 0.0F || partialTick > 1.0F) {
                throw new IllegalArgumentException("Partial tick must be between 0 and 1: " + partialTick);
            }
            this.partialTick = partialTick;
        }
    }
}
