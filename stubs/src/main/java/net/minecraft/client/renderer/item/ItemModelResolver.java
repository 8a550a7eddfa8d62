// Stand-in for Minecraft's ItemModelResolver (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.renderer.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.cuboid.ItemTransform;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * Turns stacks into render states through the baked model of their item. An item without a model
 * uses the missing model, a full unit cube.
 */
public class ItemModelResolver {
    private static final ItemModel MISSING = new BlockModelWrapper(unitCube(), ItemTransform.NO_TRANSFORM);

    /**
     * This stub never adds to this map, so every non-empty stack gets the missing cube. The game
     * instead looks up the model named by the stack's item model component.
     */
    private final Map<Item, ItemModel> models = new ConcurrentHashMap<>();

    public void updateForTopItem(ItemStackRenderState output, ItemStack stack, @Nullable ClientLevel level,
                                 @Nullable LivingEntity owner, int seed) {
        appendItemLayers(output, stack, level, owner, seed);
    }

    public void updateForNonLiving(ItemStackRenderState output, ItemStack stack, Entity entity) {
        appendItemLayers(output, stack, entity.level() instanceof ClientLevel level ? level : null, null, entity.getId());
    }

    private void appendItemLayers(ItemStackRenderState output, ItemStack stack, @Nullable ClientLevel level,
                                  @Nullable LivingEntity owner, int seed) {
        output.clear();
        if (!stack.isEmpty()) {
            models.getOrDefault(stack.getItem(), MISSING).update(output, stack, this, level, owner, seed);
        }
    }

    private static List<BakedQuad> unitCube() {
        Identifier name = Identifier.withDefaultNamespace("missingno");
        TextureAtlasSprite sprite = new TextureAtlasSprite(Identifier.withDefaultNamespace("textures/atlas/items.png"),
                new SpriteContents(name, 16, 16), 0, 0);
        BakedQuad.MaterialInfo material = new BakedQuad.MaterialInfo(sprite, ChunkSectionLayer.SOLID,
                new RenderType("item", java.util.Optional.empty()), -1, true, 0);
        List<BakedQuad> quads = new ArrayList<>();
        for (Direction direction : Direction.values()) {
            Vector3f normal = new Vector3f(direction.getStepX(), direction.getStepY(), direction.getStepZ());
            // Two in-face axes perpendicular to the normal, giving the face's corners counter-clockwise seen from outside.
            Vector3f u = Math.abs(normal.y) > 0.5F ? new Vector3f(1, 0, 0) : new Vector3f(0, 1, 0);
            Vector3f v = new Vector3f(normal).cross(u);
            Vector3f center = new Vector3f(0.5F).add(new Vector3f(normal).mul(0.5F));
            Vector3f[] corners = new Vector3f[4];
            float[][] signs = {{-1, -1}, {-1, 1}, {1, 1}, {1, -1}};
            for (int corner = 0; corner < 4; corner++) {
                corners[corner] = new Vector3f(center)
                        .add(new Vector3f(u).mul(0.5F * signs[corner][0]))
                        .add(new Vector3f(v).mul(0.5F * signs[corner][1]));
            }
            quads.add(new BakedQuad(corners[0], corners[1], corners[2], corners[3], 0L, 0L, 0L, 0L, direction,
                    material));
        }
        return List.copyOf(quads);
    }
}
