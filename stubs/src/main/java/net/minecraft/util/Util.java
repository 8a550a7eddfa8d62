// Stand-in for Minecraft's Util (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.util;

import net.minecraft.resources.Identifier;

public final class Util {
    private Util() {
    }

    /** "block" and quantumshards:nomai/text give "block.quantumshards.nomai.text". */
    public static String makeDescriptionId(String type, Identifier id) {
        return id == null
                ? type + ".unregistered_sadface"
                : type + "." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }
}
