// Stand-in for the game's launcher (host example); not the game's code.
package host;

import net.minecraft.core.BlockPos;

/** Starts the mod on the stand-in host, runs a few seconds of server ticks and stops. */
public final class HostMain {
    private HostMain() {
    }

    public static void main(String[] args) {
        Host host = Host.startFabric();
        System.out.println("Started the mod through Fabric; Building Blocks tab: " + Host.buildingBlocks().size() + " items");
        host.tick(100);
        BlockPos position = host.player.blockPosition();
        System.out.println("Ran " + host.server.getTickCount() + " ticks, player"
                + " at " + position.getX() + " " + position.getY() + " " + position.getZ());
        host.stop();
        System.out.println("Server stopped");
    }
}
