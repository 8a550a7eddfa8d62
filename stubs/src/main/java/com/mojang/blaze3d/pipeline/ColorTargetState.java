// Stand-in for Minecraft's ColorTargetState (blaze3d, host); not Minecraft's code, written from the quantumshards mod's calls.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.GpuFormat;

import java.util.Optional;

// The colour attachment a pipeline writes: blending (empty = replace), format and channel write mask.
public record ColorTargetState(Optional<BlendFunction> blendFunction, GpuFormat format, int writeMask) {
}
