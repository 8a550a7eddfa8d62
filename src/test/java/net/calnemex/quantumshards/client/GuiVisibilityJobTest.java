/*
 * Starts the Fabric host with a capturing visibility provider and places a chest. Two solo groups
 * are created, each active at an inventory (the player's own, then the chest's) with one block as
 * the alternative. A shard stack of each group goes into hotbar slot 0 and chest slot 0, and the
 * server opens a three-row chest menu. Ticks then let the client open the screen and render it.
 * Capture's renderGui copies the frame and every blit that carries a shard appearance into static
 * fields, which the assertions read. Finally Escape and one tick must close both the client screen
 * and the server menu.
 */
package net.calnemex.quantumshards.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import host.Host;
import net.calnemex.quantumshards.item.QuantumShardStacks;
import net.calnemex.quantumshards.logic.QuantumShardDestination;
import net.calnemex.quantumshards.logic.QuantumShardInventoryLocation;
import net.calnemex.quantumshards.logic.group.QuantumGroupStore;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.state.gui.BlitRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4fc;
import org.junit.jupiter.api.Test;

/**
 * A frame's GUI capture counts the hotbar's shard and, with a chest screen open, the chest's as sources, and
 * draws the ghosts in their empty candidate slots hidden.
 */
class GuiVisibilityJobTest {
    /**
     * Written by Capture on each GUI render and read by the test afterwards. It is static because
     * the provider instance is handed to the detection and not kept here.
     */
    private static QuantumShardGuiVisibility.InventoryFrame frame;
    /**
     * Keyed by identity, so blit states are told apart by object and never merged by equality. It
     * is cleared at each render, so it holds only the last frame's blits.
     */
    private static final Map<BlitRenderState, QuantumShardGuiVisibility.ItemAppearance> BLITS = new IdentityHashMap<>();

    @Test
    void hotbarAndChestScreenShardsAreSourcesAndTheirCandidateGhostsAreHidden() {
        Host host = Host.startFabric();
        // Set before any tick, so every frame the client renders goes through Capture.
        QuantumShardVisibilityDetection.setProvider(new Capture());
        BlockPos chestPos = new BlockPos(2, 0, 2);
        host.server.overworld().setBlock(chestPos, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        ChestBlockEntity chest = (ChestBlockEntity) host.server.overworld().getBlockEntity(chestPos);
        UUID hotbarGroup = group(host, new QuantumShardInventoryLocation.PlayerInventory(host.player.getUUID()));
        // The chest group's location lists only chestPos, the block that holds the chest entity.
        UUID chestGroup = group(host, new QuantumShardInventoryLocation.BlockContainer(List.of(chestPos)));
        host.player.getInventory().setItem(0, QuantumShardStacks.create(hotbarGroup, 1));
        chest.setItem(0, QuantumShardStacks.create(chestGroup, 1));
        host.player.openMenu(new SimpleMenuProvider(
                (id, inventory, player) -> ChestMenu.threeRows(id, inventory, chest), Component.literal("Chest")));
        // The ticks carry the open-menu request to the client and render frames with the screen
        // up; the assertions read whatever the last of those frames captured.
        host.tick(4);

        assertInstanceOf(ContainerScreen.class, host.client.screen);
        // Sources are compared by group id only, as a set, so both groups must appear and no third
        // one.
        assertEquals(Set.of(hotbarGroup, chestGroup),
                frame.sources().stream().map(source -> source.key().groupId()).collect(Collectors.toSet()));
        // The chest shard's ghosts fill the 26 other chest slots; every ghost is drawn with a hidden (0) colour.
        assertEquals(26, BLITS.values().stream().filter(appearance -> appearance instanceof
                QuantumShardGuiVisibility.InventoryCandidateAppearance candidate
                && candidate.source().groupId().equals(chestGroup)).count());
        // Each captured blit is checked both ways: a hypothetical appearance must be drawn with
        // colour 0, and a real one must not be.
        assertTrue(BLITS.entrySet().stream()
                .allMatch(blit -> blit.getValue().hypothetical() == (blit.getKey().color() == 0)));
        // Escape closes the screen and, through the client, the server's menu.
        host.client.screen.keyPressed(new KeyEvent(KeyEvent.KEY_ESCAPE, 0, 0));
        // One tick lets the close reach the server, which then falls back to the player's own
        // inventory menu.
        host.tick(1);
        assertNull(host.client.screen);
        assertSame(host.player.inventoryMenu, host.player.containerMenu);
        host.stop();
    }

    /**
     * Creates a solo group active at the given inventory location, with one block alternative at
     * (0, 0, 6), and returns its id for the shard stack.
     */
    private static UUID group(Host host, QuantumShardInventoryLocation location) {
        return QuantumGroupStore.get(host.server).createSolo(host.server.overworld(),
                new QuantumShardDestination.Inventory(location),
                List.of(new QuantumShardDestination.Block(new BlockPos(0, 0, 6)))).id();
    }

    /** Keeps the last frame's GUI capture, where the GPU queries would read it. */
    private static final class Capture implements QuantumShardVisibilityProvider {
        @Override
        public void renderGui(GuiRenderState renderState) {
            // Taken before endFrame runs at the end of this method, so the frame kept is the one
            // this render built.
            frame = QuantumShardGuiVisibility.frame();
            BLITS.clear();
            // Every traverse range is walked so blits in any layer are seen; a blit met more than
            // once is stored only once under its identity key.
            for (GuiRenderState.TraverseRange range : GuiRenderState.TraverseRange.values()) {
                renderState.forEachElement(element -> {
                    // Only blits that carry a shard appearance are kept; other GUI drawing gives
                    // null here and is skipped.
                    if (element instanceof BlitRenderState blit && QuantumShardGuiVisibility.appearance(blit) != null) {
                        BLITS.put(blit, QuantumShardGuiVisibility.appearance(blit));
                    }
                }, range);
            }
            // The frame is closed only after both the frame and the appearances have been copied
            // out.
            QuantumShardGuiVisibility.endFrame();
        }

        /**
         * The remaining hooks do nothing: only the GUI capture matters here.
         */
        @Override
        public void setResultObserver(Runnable observer) {
        }

        @Override
        public void beginClientTick() {
        }

        @Override
        public void render(Matrix4fc modelViewMatrix, Vec3 cameraPosition) {
        }

        @Override
        public void reset() {
        }
    }
}
