/*
 * Spawns a shard item entity in the host's overworld and ticks once to confirm that the client
 * frame submits draw calls. It then marks the entity dormant through DormantItemEntityAccess and
 * expects the next frame to submit nothing at all.
 */
package net.calnemex.quantumshards.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import host.Host;
import net.calnemex.quantumshards.item.QuantumShardStacks;
import net.calnemex.quantumshards.logic.DormantItemEntityAccess;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.world.entity.item.ItemEntity;
import org.junit.jupiter.api.Test;

/** The client's frame draws a shard item entity, and draws nothing of it once it is dormant. */
class DormantItemRenderJobTest {
    @Test
    void dormantItemEntityIsNotDrawn() {
        Host host = Host.startFabric();
        ItemEntity item = new ItemEntity(host.server.overworld(), 3.5, 0, 3.5, QuantumShardStacks.create());
        host.server.overworld().addFreshEntity(item);
        host.tick(1);
        // A non-empty list here shows that the entity was drawn, so the empty list after the flag
        // is set is caused by dormancy.
        assertFalse(submissions(host).isEmpty());

        ((DormantItemEntityAccess) item).quantumShards$setDormant(true);
        host.tick(1);
        assertEquals(List.of(), submissions(host));
        host.stop();
    }

    /**
     * Reads the submissions of the frame rendered during the most recent tick.
     */
    private static List<SubmitNodeStorage.Submission> submissions(Host host) {
        return host.client.gameRenderer.getSubmitNodeStorage().getSubmissions();
    }
}
