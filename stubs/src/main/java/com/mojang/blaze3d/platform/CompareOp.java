// Stand-in for Minecraft's CompareOp (blaze3d, host); not Minecraft's code, written from the quantumshards mod's calls.
package com.mojang.blaze3d.platform;

// Depth test comparisons of an incoming value against the stored one.
public enum CompareOp {
    ALWAYS_PASS,
    GREATER_THAN_OR_EQUAL,
    GREATER_THAN
}
