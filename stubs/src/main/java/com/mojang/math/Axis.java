// Stand-in for Minecraft's Axis (host); not Minecraft's code, written from the quantumshards mod's calls.
package com.mojang.math;

import org.joml.Quaternionf;

// A rotation axis; rotation(angle) turns by that many radians about it.
@FunctionalInterface
public interface Axis {
    Axis YP = angle -> new Quaternionf().rotationY(angle);

    Quaternionf rotation(float radians);
}
