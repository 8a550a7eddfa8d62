/*
 * Uses the nomai staff through the server game mode, first on a floor block to place a text panel,
 * then on the panel to open the sign editor. Edits are applied with updateSignText, as a sign
 * update from the player's editor. The first test checks the editor packet, the light blue glowing
 * text, that a read-only panel keeps its text, and that read_only and the text survive unloading
 * and reloading the chunk. The second checks that another player's open editor blocks the first
 * player, that adventure mode blocks both opening and editing, and that a read-only panel still
 * opens.
 */
package net.calnemex.quantumshards.nomai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import host.Host;
import net.calnemex.quantumshards.QuantumShards;
import net.calnemex.quantumshards.block.entity.NomaiTextBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundOpenSignEditorPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.FilteredText;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * The staff places a text panel and, used on it, opens its editor; the text is light blue and
 * glowing; a read-only panel refuses the edit, and read_only is saved with the chunk.
 */
class NomaiTextJobTest {
    /**
     * The staff hits the top face of this block, so the panel goes into the space above it.
     */
    private static final BlockPos FLOOR = new BlockPos(2, -1, 2);
    private static final BlockPos PANEL = FLOOR.above();

    @Test
    void staffPlacesAndEditsPanelsUntilTheyAreReadOnly() {
        Host host = Host.startFabric();
        host.player.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(BuiltInRegistries.ITEM.getValue(QuantumShards.id("nomai_staff"))));
        // Using the staff on the floor places the panel at PANEL.
        useStaff(host, host.player, FLOOR);
        NomaiTextBlockEntity text = assertInstanceOf(NomaiTextBlockEntity.class,
                host.server.overworld().getBlockEntity(PANEL));
        // The staff itself is not used up by placing a panel.
        assertEquals(1, host.player.getMainHandItem().getCount());

        useStaff(host, host.player, PANEL);
        // The last outgoing packet opens the editor on PANEL's front text.
        assertEquals(new ClientboundOpenSignEditorPacket(PANEL, true),
                host.player.connection.drainClientbound().getLast());
        edit(host, text, "hello");
        assertEquals("hello", line(text));
        // getText(true) is the front text, the side the editor opened.
        assertEquals(DyeColor.LIGHT_BLUE, text.getText(true).getColor());
        assertTrue(text.getText(true).hasGlowingText());

        text.setReadOnly(true);
        useStaff(host, host.player, PANEL);
        // The edit goes to a read-only panel, so the text must stay hello.
        edit(host, text, "changed");
        assertEquals("hello", line(text));

        // Far away the panel's chunk unloads (saving it); back again it is loaded from that save.
        host.player.teleportTo(host.server.overworld(), 1000, 0, 0, Set.of(), 0, 0, false);
        // Five ticks far away give the panel's chunk time to unload.
        host.tick(5);
        host.player.teleportTo(host.server.overworld(), 0, 0, 0, Set.of(), 0, 0, false);
        host.tick(2);
        NomaiTextBlockEntity loaded = assertInstanceOf(NomaiTextBlockEntity.class,
                host.server.overworld().getBlockEntity(PANEL));
        // A different entity object shows the panel was reloaded from disk, not kept in memory.
        assertNotSame(text, loaded);
        assertTrue(loaded.isReadOnly());
        assertEquals("hello", line(loaded));
        host.stop();
    }

    @Test
    void staffOpensNoEditorWhileAnotherPlayerEditsOrWithoutBuildRights() {
        Host host = Host.startFabric();
        // A second player is created and joined with placeNewPlayer.
        ServerPlayer other = new ServerPlayer(host.server, host.server.overworld(), UUID.randomUUID(), "Other");
        host.server.getPlayerList().placeNewPlayer(other);
        for (ServerPlayer player : List.of(host.player, other)) {
            player.setItemInHand(InteractionHand.MAIN_HAND,
                    new ItemStack(BuiltInRegistries.ITEM.getValue(QuantumShards.id("nomai_staff"))));
        }
        useStaff(host, host.player, FLOOR);
        NomaiTextBlockEntity text = assertInstanceOf(NomaiTextBlockEntity.class,
                host.server.overworld().getBlockEntity(PANEL));

        // Another player opens the panel first, so the host player must be refused.
        useStaff(host, other, PANEL);
        // Packets queued so far are dropped, so the check below only sees what the host player's
        // use sends.
        host.player.connection.drainClientbound();
        useStaff(host, host.player, PANEL);
        assertTrue(host.player.connection.drainClientbound().stream()
                .noneMatch(ClientboundOpenSignEditorPacket.class::isInstance));
        edit(host, text, "taken");
        // Updates from the player whose editor is open are applied.
        text.updateSignText(other, true, List.of(new FilteredText("mine", "mine")));
        assertEquals("mine", line(text));

        // Adventure mode lacks the right to build, so the staff must open nothing.
        host.player.setGameMode(GameType.ADVENTURE);
        useStaff(host, host.player, PANEL);
        assertTrue(host.player.connection.drainClientbound().stream()
                .noneMatch(ClientboundOpenSignEditorPacket.class::isInstance));
        edit(host, text, "changed");
        assertEquals("mine", line(text));
        // A read-only panel still opens for reading.
        text.setReadOnly(true);
        // Read-only overrides the missing build rights: the editor still opens.
        useStaff(host, host.player, PANEL);
        assertEquals(new ClientboundOpenSignEditorPacket(PANEL, true),
                host.player.connection.drainClientbound().getLast());
        host.stop();
    }

    private static void useStaff(Host host, ServerPlayer player, BlockPos pos) {
        // The hit is the upward face at the block's centre, not inside the block.
        player.gameMode.useItemOn(player, host.server.overworld(), player.getMainHandItem(),
                InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** The lines the player's editor sends, applied as the server applies a sign update. */
    private static void edit(Host host, NomaiTextBlockEntity text, String line) {
        // true targets the front text, and the raw and filtered forms are the same line.
        text.updateSignText(host.player, true, List.of(new FilteredText(line, line)));
    }

    private static String line(NomaiTextBlockEntity text) {
        return text.getText(true).getMessage(0, false).getString();
    }
}
