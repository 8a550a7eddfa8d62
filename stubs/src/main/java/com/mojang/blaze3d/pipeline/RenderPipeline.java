// Stand-in for Minecraft's RenderPipeline (blaze3d, host); not Minecraft's code, written from the quantumshards mod's calls.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

// Everything fixed about a draw: shaders, resource layouts, vertex input, topology, colour and depth state.
public final class RenderPipeline {
    private final Identifier location;
    private final Identifier vertexShader;
    private final Identifier fragmentShader;
    private final List<BindGroupLayout> bindGroupLayouts;
    private final ColorTargetState colorTargetState;
    private final Map<Integer, VertexFormat> vertexBindings;
    private final PrimitiveTopology primitiveTopology;
    private final DepthStencilState depthStencilState;
    private final boolean cull;

    private RenderPipeline(Builder builder) {
        this.location = builder.location;
        this.vertexShader = builder.vertexShader;
        this.fragmentShader = builder.fragmentShader;
        this.bindGroupLayouts = List.copyOf(builder.bindGroupLayouts);
        this.colorTargetState = builder.colorTargetState;
        this.vertexBindings = Map.copyOf(builder.vertexBindings);
        this.primitiveTopology = builder.primitiveTopology;
        this.depthStencilState = builder.depthStencilState;
        this.cull = builder.cull;
    }

    public static Builder builder() {
        return new Builder();
    }

    public VertexFormat getVertexFormatBinding(int binding) {
        return vertexBindings.get(binding);
    }

    public PrimitiveTopology getPrimitiveTopology() {
        return primitiveTopology;
    }

    public ColorTargetState getColorTargetState() {
        return colorTargetState;
    }

    @Override
    public String toString() {
        return "RenderPipeline[" + location + ", " + vertexShader + " / " + fragmentShader + ", layouts "
                + bindGroupLayouts.size() + ", depth " + depthStencilState + ", cull " + cull + "]";
    }

    public static final class Builder {
        private Identifier location;
        private Identifier vertexShader;
        private Identifier fragmentShader;
        private final List<BindGroupLayout> bindGroupLayouts = new ArrayList<>();
        private ColorTargetState colorTargetState;
        private final Map<Integer, VertexFormat> vertexBindings = new HashMap<>();
        private PrimitiveTopology primitiveTopology;
        private DepthStencilState depthStencilState;
        private boolean cull = true;

        private Builder() {
        }

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        // A vanilla shader, named by its path in the minecraft namespace.
        public Builder withVertexShader(String path) {
            this.vertexShader = Identifier.withDefaultNamespace(path);
            return this;
        }

        public Builder withFragmentShader(Identifier shader) {
            this.fragmentShader = shader;
            return this;
        }

        public Builder withBindGroupLayout(BindGroupLayout layout) {
            this.bindGroupLayouts.add(layout);
            return this;
        }

        public Builder withColorTargetState(ColorTargetState state) {
            this.colorTargetState = state;
            return this;
        }

        public Builder withVertexBinding(int binding, VertexFormat format) {
            this.vertexBindings.put(binding, format);
            return this;
        }

        public Builder withPrimitiveTopology(PrimitiveTopology topology) {
            this.primitiveTopology = topology;
            return this;
        }

        public Builder withDepthStencilState(DepthStencilState state) {
            this.depthStencilState = state;
            return this;
        }

        public Builder withCull(boolean cull) {
            this.cull = cull;
            return this;
        }

        public RenderPipeline build() {
            if (location == null || vertexShader == null || fragmentShader == null) {
                throw new IllegalStateException("A render pipeline needs a location and both shaders");
            }
            if (primitiveTopology == null || !vertexBindings.containsKey(0)) {
                throw new IllegalStateException("Render pipeline " + location + " has no topology or vertex binding 0");
            }
            return new RenderPipeline(this);
        }
    }
}
