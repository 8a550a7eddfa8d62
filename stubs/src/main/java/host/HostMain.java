// Stand-in for the game's launcher (host example); not the game's code.
package host;

import net.minecraft.core.BlockPos;

/**
 * Starts the mod on the stand-in host (argument fabric or neoforge), runs a few seconds of server ticks (with
 * the client's ticks and frames under -Dhost.side=CLIENT) and stops.
 */
public final class HostMain {
    private HostMain() {
    }

    public static void main(String[] args) {
        boolean neoForge = args.length > 0 && args[0].equals("neoforge");
        Host host = neoForge ? Host.startNeoForge() : Host.startFabric();
        System.out.println("Started the mod through " + (neoForge ? "NeoForge" : "Fabric") + "; Building Blocks tab: "
                + Host.buildingBlocks().size() + " items");
        host.tick(100);
        BlockPos position = host.player.blockPosition();
        System.out.println("Ran " + host.server.getTickCount() + " ticks, player"
                + " at " + position.getX() + " " + position.getY() + " " + position.getZ());
        if (host.client != null) {
            System.out.println("Client connected as " + host.client.player.getScoreboardName() + " in "
                    + host.client.level.dimension().location() + ", screen " + host.client.screen);
        }
        host.stop();
        System.out.println("Server stopped");
    }
}
