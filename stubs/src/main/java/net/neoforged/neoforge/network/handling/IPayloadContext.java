// Stand-in for NeoForge's IPayloadContext (host); not NeoForge's code, written from the quantumshards mod's calls.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    // The sending player on the server, the receiving (local) player on the client.
    Player player();
}
