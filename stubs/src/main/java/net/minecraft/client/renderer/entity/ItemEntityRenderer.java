// Stand-in for Minecraft's ItemEntityRenderer (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.ItemEntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

// Extracts dropped items into render states and submits them: bobbing, spinning, one copy per stack band.
public class ItemEntityRenderer {
    private final ItemModelResolver itemModelResolver;

    public ItemEntityRenderer(ItemModelResolver itemModelResolver) {
        this.itemModelResolver = itemModelResolver;
    }

    public ItemEntityRenderState createRenderState() {
        return new ItemEntityRenderState();
    }

    public void extractRenderState(ItemEntity entity, ItemEntityRenderState state, float partialTick) {
        Vec3 position = entity.getPosition(partialTick);
        state.x = position.x;
        state.y = position.y;
        state.z = position.z;
        // lightCoords is never set here, so it keeps the full-bright default from
        // EntityRenderState. The game instead samples the light at the entity's position.
        state.ageInTicks = entity.tickCount + partialTick;
        state.bobOffset = entity.bobOffs;
        ItemStack stack = entity.getItem();
        state.count = getRenderedAmount(stack.getCount());
        itemModelResolver.updateForNonLiving(state.item, stack, entity);
    }

    public void submit(ItemEntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
                       CameraRenderState camera) {
        if (state.item.isEmpty()) {
            return;
        }
        poseStack.pushPose();
        float bob = Mth.sin(state.ageInTicks / 10.0F + state.bobOffset) * 0.1F + 0.1F;
        poseStack.translate(0.0F, bob + 0.25F, 0.0F);
        poseStack.mulPose(Axis.YP.rotation(ItemEntity.getSpin(state.ageInTicks, state.bobOffset)));
        for (int copy = 0; copy < state.count; copy++) {
            poseStack.pushPose();
            if (copy > 0) {
                poseStack.translate(0.0F, 0.0F, copy * 0.09375F);
            }
            // Overlay 0 is passed here, whereas the game passes its no-overlay value, which is not
            // 0.
            state.item.submit(poseStack, collector, state.lightCoords, 0, 0);
            poseStack.popPose();
        }
        poseStack.popPose();
    }

    // 1 copy for a single item, 2 up to 16, 3 up to 32, 4 up to 48, 5 above.
    public static int getRenderedAmount(int stackCount) {
        if (stackCount <= 1) {
            return 1;
        }
        if (stackCount <= 16) {
            return 2;
        }
        if (stackCount <= 32) {
            return 3;
        }
        return stackCount <= 48 ? 4 : 5;
    }
}
