// Stand-in for Minecraft's Model (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.model;

import java.util.function.Function;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

// A tree of model parts posed from a render state of type S, drawn with a render type per texture.
public abstract class Model<S> {
    private final ModelPart root;
    private final Function<Identifier, RenderType> renderType;

    protected Model(ModelPart root, Function<Identifier, RenderType> renderType) {
        this.root = root;
        this.renderType = renderType;
    }

    public final ModelPart root() {
        return root;
    }

    public final RenderType renderType(Identifier texture) {
        return renderType.apply(texture);
    }
}
