// Stand-in for Fabric API's LevelRenderEvents (host); not Fabric's code, written from the quantumshards mod's calls.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public final class LevelRenderEvents {
    // Fired once the level's solid features have been drawn.
    public static final Event<AfterSolidFeatures> AFTER_SOLID_FEATURES = EventFactory.createArrayBacked(
            AfterSolidFeatures.class, listeners -> context -> {
                for (AfterSolidFeatures listener : listeners) {
                    listener.afterSolidFeatures(context);
                }
            });

    private LevelRenderEvents() {
    }

    @FunctionalInterface
    public interface AfterSolidFeatures {
        void afterSolidFeatures(LevelRenderContext context);
    }
}
