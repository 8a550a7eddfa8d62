package net.calnemex.quantumshards.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import net.calnemex.quantumshards.QuantumShards;
import net.calnemex.quantumshards.block.entity.NomaiTextBlockEntity;
import net.calnemex.quantumshards.client.screen.NomaiTextEditScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The staff used on a read-only Nomai panel opens the Nomai editor on the client, which swallows keys but Escape. */
class NomaiTextEditorJobTest {
    @Test
    void readOnlyPanelOpensTheNomaiEditorThatOnlyEscapeGetsThrough() {
        Host host = Host.startFabric();
        BlockPos pos = new BlockPos(2, 0, 2);
        host.server.overworld().setBlock(pos,
                BuiltInRegistries.BLOCK.getValue(QuantumShards.id("nomai_text")).defaultBlockState(), Block.UPDATE_ALL);
        NomaiTextBlockEntity panel = (NomaiTextBlockEntity) host.server.overworld().getBlockEntity(pos);
        // setMessage returns a new text object, so the result has to go back through setText to
        // take effect.
        panel.setText(panel.getFrontText().setMessage(0, Component.literal("Nomai")), true);
        panel.setReadOnly(true);
        // One tick syncs the written, read-only panel to the client before the staff is used.
        host.tick(1);

        host.player.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(BuiltInRegistries.ITEM.getValue(QuantumShards.id("nomai_staff"))));
        host.player.gameMode.useItemOn(host.player, host.server.overworld(), host.player.getMainHandItem(),
                InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        host.tick(1);

        NomaiTextEditScreen editor = assertInstanceOf(NomaiTextEditScreen.class, host.client.screen);
        // True only means the key was consumed; the message check below shows that neither input
        // changed the line.
        assertTrue(editor.keyPressed(new KeyEvent(KeyEvent.KEY_BACKSPACE, 0, 0)));
        assertTrue(editor.charTyped(new CharacterEvent('a', 0)));
        assertEquals("Nomai", editor.getMessage(0));
        // No tick follows, so the screen must be gone straight after Escape on the client.
        editor.keyPressed(new KeyEvent(KeyEvent.KEY_ESCAPE, 0, 0));
        assertNull(host.client.screen);
        host.stop();
    }
}
