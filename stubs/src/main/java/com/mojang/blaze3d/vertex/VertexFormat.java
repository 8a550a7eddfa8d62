// Stand-in for Minecraft's VertexFormat (blaze3d, host); not Minecraft's code, written from the quantumshards mod's calls.
package com.mojang.blaze3d.vertex;

import java.util.List;

// The elements of one vertex, in buffer order: "Position" (3 floats), "UV0" (2 floats), "Color" (4 bytes).
public final class VertexFormat {
    /**
     * Elements are plain names here, unlike Minecraft's VertexFormat, which holds
     * VertexFormatElement objects.
     */
    private final List<String> elements;

    public VertexFormat(List<String> elements) {
        this.elements = List.copyOf(elements);
    }

    public List<String> getElements() {
        return elements;
    }

    public int getVertexSize() {
        int size = 0;
        for (String element : elements) {
            size += switch (element) {
                case "Position" -> 12;
                case "UV0" -> 8;
                case "Color" -> 4;
                default -> throw new IllegalStateException("Unknown vertex element " + element);
            };
        }
        return size;
    }

    @Override
    public String toString() {
        return "VertexFormat" + elements;
    }

    // The type of the indices in an index buffer.
    public enum IndexType {
        SHORT(2),
        INT(4);

        public final int bytes;

        IndexType(int bytes) {
            this.bytes = bytes;
        }

        public static IndexType least(int vertexCount) {
            return vertexCount <= 0xFFFF ? SHORT : INT;
        }
    }
}
