/*
 * Decides per quad whether Nomai window geometry gets flat lighting, from its sprite name and the
 * extents of its box: both center sprites always do, sprites other than the frame never do, and
 * frame boxes do only when their two smallest non-zero extents, measured in sixteenths of a block,
 * form one of the accepted size pairs.
 */
package net.calnemex.quantumshards.client.model;

import net.minecraft.resources.Identifier;

/**
 * Decides which Nomai window quads use flat lighting: the center textures
 * always, and the frame texture only for boxes whose two smallest non-zero
 * extents match the frame's wireframe shapes.
 */
public final class NomaiWindowLighting {
    private static final float EPSILON = 1.0E-3F;
    private static final Identifier FRAME =
            Identifier.fromNamespaceAndPath("quantumshards", "block/nomai_window");
    private static final Identifier CENTER =
            Identifier.fromNamespaceAndPath("quantumshards", "block/nomai_window_center");
    private static final Identifier CENTER_ODD =
            Identifier.fromNamespaceAndPath("quantumshards", "block/nomai_window_center_odd");

    private NomaiWindowLighting() {
    }

    public static boolean usesFlatLighting(Identifier sprite,
                                           float minX, float minY, float minZ,
                                           float maxX, float maxY, float maxZ) {
        if (sprite.equals(CENTER) || sprite.equals(CENTER_ODD)) return true;
        if (!sprite.equals(FRAME)) return false;

        // Extents are converted to sixteenths and near-zero ones skipped; with fewer than two
        // non-zero extents middle stays infinite and the result is false.
        float smallest = Float.POSITIVE_INFINITY;
        float middle = Float.POSITIVE_INFINITY;
        float[] spans = {
                (maxX - minX) * 16.0F,
                (maxY - minY) * 16.0F,
                (maxZ - minZ) * 16.0F
        };
        for (float span : spans) {
            if (span <= EPSILON) continue;
            if (span < smallest) {
                middle = smallest;
                smallest = span;
            } else if (span < middle) {
                middle = span;
            }
        }
        // Smallest 1 or 8 with middle 8 or 16 qualifies: a 1 by 8 by 16 box passes, a 1 by 2 by 16
        // box fails.
        return (approximately(smallest, 1.0F) && (approximately(middle, 8.0F) || approximately(middle, 16.0F)))
                || (approximately(smallest, 8.0F) && (approximately(middle, 8.0F) || approximately(middle, 16.0F)));
    }

    private static boolean approximately(float value, float expected) {
        return Math.abs(value - expected) <= EPSILON;
    }
}
