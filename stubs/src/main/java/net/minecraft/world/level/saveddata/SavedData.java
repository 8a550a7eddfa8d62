// Stand-in for Minecraft's SavedData (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.level.saveddata;

/** World-wide data kept by DimensionDataStorage; only dirty data is written on save. */
public abstract class SavedData {
    private boolean dirty;

    public void setDirty() {
        setDirty(true);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }
}
