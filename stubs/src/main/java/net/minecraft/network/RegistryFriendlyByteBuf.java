// Stand-in for Minecraft's RegistryFriendlyByteBuf (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** The FriendlyByteBuf that play payloads cross. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    /**
     * No registry access here, unlike Minecraft's, whose constructor also takes one.
     */
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
