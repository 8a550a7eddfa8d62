// Stand-in for Minecraft's GameRenderer (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.state.GameRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;

/**
 * Draws frames. Headless there is no framebuffer (the main target is 0x0), so a frame only
 * extracts what it would draw: the camera from the camera entity, the other entities (submitted to
 * the frame's SubmitNodeStorage, kept until the next frame), the loaders' level render hooks after
 * the solid/opaque features, then the GUI.
 */
public class GameRenderer {
    private final Minecraft minecraft;
    private final RenderTarget mainRenderTarget = new RenderTarget(0, 0, null);
    private final GameRenderState gameRenderState = new GameRenderState();
    private final GuiRenderState guiRenderState = new GuiRenderState();
    private final GuiRenderer guiRenderer = new GuiRenderer(guiRenderState);
    private final SubmitNodeStorage submitNodeStorage = new SubmitNodeStorage();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }

    public GameRenderState gameRenderState() {
        return gameRenderState;
    }

    public GuiRenderState guiRenderState() {
        return guiRenderState;
    }

    public SubmitNodeStorage getSubmitNodeStorage() {
        return submitNodeStorage;
    }

    public void render(DeltaTracker deltaTracker) {
        RenderSystem.assertOnRenderThread();
        Entity camera = minecraft.getCameraEntity();
        // Unlike Minecraft, no terrain is drawn; only entities, loader hooks and the GUI reach the
        // render state.
        if (minecraft.level != null && camera != null) {
            renderLevel(camera, deltaTracker.getGameTimeDeltaPartialTick(false));
        }
        guiRenderState.reset();
        minecraft.gui.extractRenderState(new GuiGraphicsExtractor(minecraft, guiRenderState), deltaTracker);
        guiRenderer.render();
    }

    private void renderLevel(Entity camera, float partialTick) {
        LevelRenderState levelState = gameRenderState.levelRenderState;
        CameraRenderState cameraState = levelState.cameraRenderState;
        Vec3 position = camera.getPosition(partialTick);
        // The camera is always at the entity's eyes, while Minecraft's camera can also sit behind
        // or in front of it.
        cameraState.pos = new Vec3(position.x, position.y + camera.getEyeHeight(), position.z);
        // World to view: turn the yaw back to face -Z, then tilt by the pitch.
        cameraState.viewRotationMatrix.rotationX((float) Math.toRadians(camera.getXRot()))
                .rotateY((float) Math.toRadians(camera.getYRot() + 180.0F));
        Matrix4f modelView = new Matrix4f(cameraState.viewRotationMatrix);
        submitNodeStorage.clear();
        EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            if (entity != camera) {
                dispatcher.submit(dispatcher.extractEntity(entity, partialTick), cameraState, new PoseStack(),
                        submitNodeStorage);
            }
        }
        LevelRenderContext context = () -> levelState;
        LevelRenderEvents.AFTER_SOLID_FEATURES.invoker().afterSolidFeatures(context);
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent.AfterOpaqueFeatures(levelState, modelView));
    }
}
