// Stand-in for Minecraft's HumanoidArm (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT,
    RIGHT;

    public HumanoidArm getOpposite() {
        return this == LEFT ? RIGHT : LEFT;
    }
}
