// Stand-in for Minecraft's FilterMode (blaze3d, host); not Minecraft's code, written from the quantumshards mod's calls.
package com.mojang.blaze3d.textures;

public enum FilterMode {
    NEAREST
}
