// Stand-in for Minecraft's StagedVertexBuffer (host); not Minecraft's code, written from the quantumshards mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;

/**
 * Collects the draws of a frame on the CPU, uploads them together (one vertex buffer per vertex
 * format, quads indexed as two triangles) and tells each draw where its data went. endFrame frees
 * the frame's buffers.
 */
public class StagedVertexBuffer {
    private static final int VERTEX_USAGE = 32;
    private static final int INDEX_USAGE = 64;

    private final Supplier<String> label;
    private final int initialCapacity;
    private final List<Draw> draws = new ArrayList<>();
    private final List<GpuBuffer> uploaded = new ArrayList<>();

    public StagedVertexBuffer(Supplier<String> label, int initialCapacity) {
        this.label = label;
        this.initialCapacity = initialCapacity;
    }

    public Draw appendDraw(VertexFormat format, PrimitiveTopology topology) {
        Draw draw = new Draw(format, topology);
        draws.add(draw);
        return draw;
    }

    public VertexConsumer getVertexBuilder(Draw draw) {
        return draw.builder;
    }

    public void upload() {
        Map<VertexFormat, List<Draw>> byFormat = new LinkedHashMap<>();
        int maxQuads = 0;
        for (Draw draw : draws) {
            if (draw.executeInfo == null && draw.vertices.size() >= 4) {
                byFormat.computeIfAbsent(draw.format, key -> new ArrayList<>()).add(draw);
                maxQuads = Math.max(maxQuads, draw.vertices.size() / 4);
            }
        }
        if (byFormat.isEmpty()) {
            return;
        }
        GpuDevice device = RenderSystem.getDevice();
        VertexFormat.IndexType indexType = VertexFormat.IndexType.least(maxQuads * 4);
        ByteBuffer indices = ByteBuffer.allocateDirect(maxQuads * 6 * indexType.bytes).order(ByteOrder.nativeOrder());
        for (int quad = 0; quad < maxQuads; quad++) {
            int base = quad * 4;
            for (int offset : new int[] {0, 1, 2, 2, 3, 0}) {
                if (indexType == VertexFormat.IndexType.SHORT) {
                    indices.putShort((short) (base + offset));
                } else {
                    indices.putInt(base + offset);
                }
            }
        }
        indices.flip();
        GpuBuffer indexBuffer = device.createBuffer(() -> label.get() + " indices", INDEX_USAGE, indices);
        uploaded.add(indexBuffer);
        for (Map.Entry<VertexFormat, List<Draw>> entry : byFormat.entrySet()) {
            VertexFormat format = entry.getKey();
            int vertexCount = entry.getValue().stream().mapToInt(draw -> draw.vertices.size() / 4 * 4).sum();
            ByteBuffer data = ByteBuffer.allocateDirect(Math.max(initialCapacity, vertexCount * format.getVertexSize()))
                    .order(ByteOrder.nativeOrder());
            int baseVertex = 0;
            List<Draw> formatDraws = entry.getValue();
            int[] bases = new int[formatDraws.size()];
            for (int index = 0; index < formatDraws.size(); index++) {
                Draw draw = formatDraws.get(index);
                bases[index] = baseVertex;
                int used = draw.vertices.size() / 4 * 4;
                for (int vertex = 0; vertex < used; vertex++) {
                    draw.vertices.get(vertex).write(format, data);
                }
                baseVertex += used;
            }
            data.flip();
            GpuBuffer vertexBuffer = device.createBuffer(() -> label.get() + " " + format, VERTEX_USAGE, data);
            uploaded.add(vertexBuffer);
            for (int index = 0; index < formatDraws.size(); index++) {
                Draw draw = formatDraws.get(index);
                draw.executeInfo = new ExecuteInfo(vertexBuffer, indexBuffer, indexType,
                        draw.vertices.size() / 4 * 6, 0, bases[index]);
            }
        }
    }

    // Where an uploaded draw's data is; null before upload or when the draw had no complete quad.
    public @Nullable ExecuteInfo getExecuteInfo(Draw draw) {
        return draw.executeInfo;
    }

    public void endFrame() {
        draws.clear();
        uploaded.forEach(GpuBuffer::close);
        uploaded.clear();
    }

    public static final class Draw {
        private final VertexFormat format;
        private final List<Vertex> vertices = new ArrayList<>();
        private final VertexConsumer builder = new VertexConsumer() {
            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                vertices.add(new Vertex(x, y, z));
                return this;
            }

            @Override
            public VertexConsumer setColor(int argb) {
                last().color = argb;
                return this;
            }

            @Override
            public VertexConsumer setUv(float u, float v) {
                Vertex vertex = last();
                vertex.u = u;
                vertex.v = v;
                return this;
            }
        };
        private @Nullable ExecuteInfo executeInfo;

        private Draw(VertexFormat format, PrimitiveTopology topology) {
            if (topology != PrimitiveTopology.QUADS) {
                throw new IllegalArgumentException("Only quads can be staged, not " + topology);
            }
            this.format = format;
        }

        private Vertex last() {
            if (vertices.isEmpty()) {
                throw new IllegalStateException("No vertex has been added");
            }
            return vertices.get(vertices.size() - 1);
        }
    }

    private static final class Vertex {
        private final float x;
        private final float y;
        private final float z;
        private float u;
        private float v;
        private int color = -1;

        private Vertex(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        private void write(VertexFormat format, ByteBuffer data) {
            for (String element : format.getElements()) {
                switch (element) {
                    case "Position" -> data.putFloat(x).putFloat(y).putFloat(z);
                    case "UV0" -> data.putFloat(u).putFloat(v);
                    case "Color" -> data.put((byte) (color >> 16)).put((byte) (color >> 8)).put((byte) color)
                            .put((byte) (color >>> 24));
                    default -> throw new IllegalStateException("Unknown vertex element " + element);
                }
            }
        }
    }

    // The buffers and ranges to draw an uploaded draw with.
    public record ExecuteInfo(GpuBuffer vertexBuffer, GpuBuffer indexBuffer, VertexFormat.IndexType indexType,
                              int indexCount, int firstIndex, int baseVertex) {
    }
}
