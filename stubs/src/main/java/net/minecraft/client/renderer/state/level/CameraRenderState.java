// Stand-in for Minecraft's CameraRenderState (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

// The camera this frame: where it is and the rotation from world to view space.
public class CameraRenderState {
    public Vec3 pos = Vec3.ZERO;
    public final Matrix4f viewRotationMatrix = new Matrix4f();
}
