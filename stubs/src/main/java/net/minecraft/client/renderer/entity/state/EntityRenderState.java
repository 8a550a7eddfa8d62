// Stand-in for Minecraft's EntityRenderState (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.renderer.entity.state;

// What an entity looks like this frame: its interpolated position and age.
public class EntityRenderState {
    public double x;
    public double y;
    public double z;
    public float ageInTicks;
    public int lightCoords = 0xF000F0;
}
