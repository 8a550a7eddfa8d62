// Stand-in for Minecraft's ItemEntityRenderState (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.renderer.item.ItemStackRenderState;

// A dropped item this frame: its stack's look, how many copies to draw, and its bob phase.
public class ItemEntityRenderState extends EntityRenderState {
    public final ItemStackRenderState item = new ItemStackRenderState();
    public int count;
    public float bobOffset;
}
