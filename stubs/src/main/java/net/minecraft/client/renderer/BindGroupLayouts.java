// Stand-in for Minecraft's BindGroupLayouts (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.BindGroupLayout;

import java.util.List;

public final class BindGroupLayouts {
    public static final BindGroupLayout GLOBALS = new BindGroupLayout("globals", List.of("Globals"));
    public static final BindGroupLayout MATRICES_PROJECTION =
            new BindGroupLayout("matrices_projection", List.of("DynamicTransforms", "Projection"));
    public static final BindGroupLayout SAMPLER0 = new BindGroupLayout("sampler0", List.of("Sampler0"));

    private BindGroupLayouts() {
    }
}
