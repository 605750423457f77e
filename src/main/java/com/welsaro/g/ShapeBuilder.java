/*
 * Collects the vertices of GUI shapes into two growing parallel arrays: two floats of position and
 * one ARGB int per vertex, four vertices per quad. Each public shape method first writes an
 * outline into the shared scratch rows, through path or its own loop, and sets per-point colours
 * in pc. It then turns that outline into a fan of triangles or a band of quads, and finishes with
 * fringe, which reads the nx/ny normals the outline step wrote. Callers reset with the physical
 * pixel size, add shapes, then read vertexCount, positions and colors before the next reset.
 */
package com.welsaro.g;

import java.util.Arrays;

/**
 * Builds the untextured geometry of one Renderer shape call as quads of coloured vertices (x, y
 * in GUI units), ready for ShapeRenderState. Triangles are quads with the last corner repeated.
 * Curved edges get a fringe one physical pixel wide that fades to transparent, so they look smooth.
 */
public final class ShapeBuilder {
    /**
     * With four corners of MAX_SEGMENTS + 1 points each, a path holds at most 132 points, which is
     * exactly the length of the scratch arrays.
     */
    private static final int MAX_SEGMENTS = 32;

    /**
     * Two floats per vertex against one colour, so positions is always twice the length of colors;
     * vertex grows both together.
     */
    private float[] positions = new float[1024];
    private int[] colors = new int[512];
    /**
     * Vertices written since the last reset; always a multiple of four, because every write goes
     * through quad.
     */
    private int count;
    /**
     * Sets the fringe width and how finely curves are cut; stays 1 until reset supplies another
     * value.
     */
    private float pixel = 1F;

    // scratch outlines: two point rows, their outward normals and colours
    private final float[] ax = new float[4 * (MAX_SEGMENTS + 1)], ay = new float[ax.length];
    private final float[] bx = new float[ax.length], by = new float[ax.length];
    /**
     * Outward unit normals, written by path and ringSegment and read by fringe; whichever outline
     * was built last owns them.
     */
    private final float[] nx = new float[ax.length], ny = new float[ax.length];
    /**
     * Per-point colours for fan and fringe; each shape fills the first n entries before using
     * them.
     */
    private final int[] pc = new int[ax.length];

    /** Empties the builder; {@code pixelSize} is one physical pixel in GUI units. */
    public void reset(float pixelSize) {
        // Only the count is cleared; the arrays keep their size, and new vertices overwrite the
        // old contents.
        count = 0;
        pixel = pixelSize;
    }

    public int vertexCount() {
        return count;
    }

    /** x, y per vertex; valid up to vertexCount. */
    float[] positions() {
        return positions;
    }

    int[] colors() {
        return colors;
    }

    /** Corner colours in the order top-left, top-right, bottom-right, bottom-left. */
    public void rect(float x, float y, float w, float h, int c0, int c1, int c2, int c3) {
        // Vertices run top-left, bottom-left, bottom-right, top-right, each with the colour the
        // javadoc assigns to that corner.
        quad(x, y, c0, x, y + h, c3, x + w, y + h, c2, x + w, y, c1);
    }

    /** Filled rounded rect, shaded from {@code topColor} at the top to {@code bottomColor} at the bottom. */
    public void roundedRect(float x, float y, float w, float h, float radius, int topColor, int bottomColor) {
        if (w <= 0 || h <= 0) {
            return;
        }
        // The radius is clamped to 0 through half the shorter side, e.g. 30 on a 40x20 rect
        // becomes 10, so opposite corner arcs meet but never cross.
        float r = Math.max(0F, Math.min(radius, Math.min(w, h) / 2F));
        int n = path(ax, ay, x, y, w, h, r, segments(r));
        for (int i = 0; i < n; i++) {
            // Each edge point is coloured by its height: a point 3 units down a 12-high rect gets
            // t = 0.25, a quarter of the way to bottomColor.
            pc[i] = mix(topColor, bottomColor, (ay[i] - y) / h);
        }
        // The fan centre sits at the middle of the rect with the halfway colour, which matches
        // what the vertical gradient gives there.
        fan(n, x + w / 2F, y + h / 2F, mix(topColor, bottomColor, 0.5F));
        fringe(ax, ay, n, pixel, true);
    }

    /** Border of a rounded rect, {@code thickness} wide inside its edge. */
    public void roundedOutline(float x, float y, float w, float h, float radius, float thickness, int color) {
        if (w <= 0 || h <= 0 || thickness <= 0) {
            return;
        }
        float r = Math.max(0F, Math.min(radius, Math.min(w, h) / 2F));
        float t = Math.min(thickness, Math.min(w, h) / 2F);
        int segments = segments(r);
        int n = path(ax, ay, x, y, w, h, r, segments);
        // The inner path uses the same segment count, so point i on both paths lies at the same
        // angle; the joining quads depend on that pairing. This call overwrites nx/ny, but with
        // the same values the outer path wrote.
        path(bx, by, x + t, y + t, w - 2 * t, h - 2 * t, Math.max(0F, r - t), segments);
        Arrays.fill(pc, 0, n, color);
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            // One quad joins outer edge i to i+1 with the matching inner edge; j wraps the last
            // point back to the first and closes the ring.
            quad(ax[i], ay[i], color, ax[j], ay[j], color, bx[j], by[j], color, bx[i], by[i], color);
        }
        fringe(ax, ay, n, pixel, true);
        // A negative width pushes the inner fringe toward the centre, into the hole.
        fringe(bx, by, n, -pixel, true);
    }

    /** A rounded rect filled with {@code color} whose edge fades out over {@code blur}. */
    public void shadow(float x, float y, float w, float h, float radius, float blur, int color) {
        if (w <= 0 || h <= 0) {
            return;
        }
        float r = Math.max(0F, Math.min(radius, Math.min(w, h) / 2F));
        // The segment count follows r + blur because the wide fading band traces a larger curve
        // than the edge itself.
        int n = path(ax, ay, x, y, w, h, r, segments(r + blur));
        Arrays.fill(pc, 0, n, color);
        fan(n, x + w / 2F, y + h / 2F, color);
        // The fade spans blur but never less than one pixel, so blur 0 still gets a soft edge.
        fringe(ax, ay, n, Math.max(blur, pixel), true);
    }

    public void circle(float cx, float cy, float radius, int color) {
        if (radius <= 0) {
            return;
        }
        // a rounded square whose radius is half its side is a circle
        int n = path(ax, ay, cx - radius, cy - radius, radius * 2, radius * 2, radius, segments(radius));
        Arrays.fill(pc, 0, n, color);
        fan(n, cx, cy, color);
        fringe(ax, ay, n, pixel, true);
    }

    /**
     * The part of a ring between the radii {@code inner} and {@code outer}, from {@code startDeg}
     * to {@code endDeg}: degrees from +x, clockwise on screen.
     */
    public void ringSegment(float cx, float cy, float inner, float outer, float startDeg, float endDeg, int color) {
        float sweep = endDeg - startDeg;
        if (sweep == 0 || outer <= inner) {
            return;
        }
        // Arc length of the outer edge in physical pixels; a 90 degree sweep at outer 20 with
        // pixel 0.5 gives about 31.4.
        double arc = Math.toRadians(Math.abs(sweep)) * outer / pixel;
        // About two pixels per step, clamped so the points fit the scratch arrays: the example
        // gives ceil(15.7) = 16 steps and n = 17, and n is never below 2.
        int n = 1 + (int) Math.max(1, Math.min(ax.length - 1, Math.ceil(arc / 2)));
        for (int i = 0; i < n; i++) {
            // Angles step evenly from startDeg to endDeg. A negative sweep runs the other way, and
            // with y pointing down, growing angles turn clockwise on screen.
            double a = Math.toRadians(startDeg + sweep * i / (n - 1));
            // The radial direction is the outer edge's outward normal; for the inner edge fringe
            // uses it with a negative width.
            nx[i] = (float) Math.cos(a);
            ny[i] = (float) Math.sin(a);
            ax[i] = cx + nx[i] * outer;
            ay[i] = cy + ny[i] * outer;
            bx[i] = cx + nx[i] * inner;
            by[i] = cy + ny[i] * inner;
        }
        Arrays.fill(pc, 0, n, color);
        // An open strip: n points give n - 1 quads, with no wrap back to the start.
        for (int i = 0; i + 1 < n; i++) {
            quad(ax[i], ay[i], color, ax[i + 1], ay[i + 1], color, bx[i + 1], by[i + 1], color, bx[i], by[i], color);
        }
        fringe(ax, ay, n, pixel, false);
        // With inner 0 every inner point is the centre, so there is no inner edge to soften.
        if (inner > 0) {
            fringe(bx, by, n, -pixel, false);
        }
    }

    /** A straight line {@code thickness} wide between two points. */
    public void line(float x1, float y1, float x2, float y2, float thickness, int color) {
        float dx = x2 - x1, dy = y2 - y1;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        if (length == 0) {
            return;
        }
        // unit normal of the line, times half the thickness
        float ox = -dy / length, oy = dx / length;
        // h is the half width of the solid core; f is where the fringe ends, one pixel further
        // out.
        float h = thickness / 2F, f = h + pixel;
        // Same RGB with alpha 0, so the fringe fades without shifting hue.
        int clear = color & 0x00FFFFFF;
        quad(x1 + ox * h, y1 + oy * h, color, x2 + ox * h, y2 + oy * h, color,
                x2 - ox * h, y2 - oy * h, color, x1 - ox * h, y1 - oy * h, color);
        // Side fringes run from the core edge out to f on each side; the two line ends get no
        // fringe.
        quad(x1 + ox * h, y1 + oy * h, color, x2 + ox * h, y2 + oy * h, color,
                x2 + ox * f, y2 + oy * f, clear, x1 + ox * f, y1 + oy * f, clear);
        quad(x1 - ox * h, y1 - oy * h, color, x2 - ox * h, y2 - oy * h, color,
                x2 - ox * f, y2 - oy * f, clear, x1 - ox * f, y1 - oy * f, clear);
    }

    /** Segments per quarter circle, about two physical pixels of arc each. */
    private int segments(float radius) {
        if (radius <= 0) {
            // With one segment each corner yields two identical points whose normals point along
            // the two adjoining sides, so the fringe still wraps a square corner.
            return 1;
        }
        // Quarter-circle arc length in physical pixels: radius 10 at pixel 0.5 gives about 31.4,
        // then ceil(15.7) = 16 segments, clamped to 2 through MAX_SEGMENTS.
        double arc = radius * Math.PI / 2 / pixel;
        return (int) Math.max(2, Math.min(MAX_SEGMENTS, Math.ceil(arc / 2)));
    }

    /**
     * The edge of a rounded rect, clockwise on screen from the top-left corner, into xs/ys, with
     * each point's outward normal in nx/ny. Returns the point count.
     */
    private int path(float[] xs, float[] ys, float x, float y, float w, float h, float r, int segments) {
        int n = 0;
        for (int corner = 0; corner < 4; corner++) {
            // Corner centres are inset by r; corners 1 and 2 are on the right and 2 and 3 at the
            // bottom.
            float cx = corner == 1 || corner == 2 ? x + w - r : x + r;
            float cy = corner >= 2 ? y + h - r : y + r;
            for (int i = 0; i <= segments; i++) {
                // Corner k sweeps from 180 + 90k to 270 + 90k degrees. With y down, corner 0 turns
                // from pointing left (-1, 0) to pointing up (0, -1).
                double a = Math.toRadians(180 + corner * 90 + 90.0 * i / segments);
                nx[n] = (float) Math.cos(a);
                ny[n] = (float) Math.sin(a);
                xs[n] = cx + nx[n] * r;
                ys[n] = cy + ny[n] * r;
                // Each corner writes segments + 1 points, so the straight sides are the gaps
                // between adjacent corners and n = 4 * (segments + 1).
                n++;
            }
        }
        return n;
    }

    /** Triangles from the centre to each edge of the outline in ax/ay (colours in pc). */
    private void fan(int n, float cx, float cy, int centerColor) {
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            // The fourth corner repeats the third, so the degenerate quad draws as the single
            // triangle centre, i, j.
            quad(cx, cy, centerColor, ax[i], ay[i], pc[i], ax[j], ay[j], pc[j], ax[j], ay[j], pc[j]);
        }
    }

    /** A band {@code width} wide along the normals (inward when negative) fading to transparent. */
    private void fringe(float[] xs, float[] ys, int n, float width, boolean closed) {
        for (int i = 0; i < (closed ? n : n - 1); i++) {
            int j = (i + 1) % n;
            // The inner edge carries the point colours; the outer edge is offset by width along
            // each point's normal, with alpha cleared.
            quad(xs[i], ys[i], pc[i], xs[j], ys[j], pc[j],
                    xs[j] + nx[j] * width, ys[j] + ny[j] * width, pc[j] & 0x00FFFFFF,
                    xs[i] + nx[i] * width, ys[i] + ny[i] * width, pc[i] & 0x00FFFFFF);
        }
    }

    private void quad(float x0, float y0, int c0, float x1, float y1, int c1, float x2, float y2, int c2, float x3, float y3, int c3) {
        vertex(x0, y0, c0);
        vertex(x1, y1, c1);
        vertex(x2, y2, c2);
        vertex(x3, y3, c3);
    }

    private void vertex(float x, float y, int color) {
        // When colors is full both arrays double: at 512 vertices positions grows to 2048 floats
        // and colors to 1024, keeping two floats per colour.
        if (count == colors.length) {
            positions = Arrays.copyOf(positions, count * 4);
            colors = Arrays.copyOf(colors, count * 2);
        }
        positions[count * 2] = x;
        positions[count * 2 + 1] = y;
        colors[count++] = color;
    }

    /** Channel-wise blend from a to b; t is clamped to 0..1. */
    private static int mix(int a, int b, float t) {
        // Clamping keeps every channel in 0..255, so no shifted value spills into the next byte.
        t = Math.max(0F, Math.min(1F, t));
        int out = 0;
        // Alpha blends like the colour channels: halfway between 0xFF000000 and 0xFFFFFFFF each
        // RGB channel is round(127.5) = 128, giving 0xFF808080.
        for (int shift = 0; shift < 32; shift += 8) {
            int ca = a >>> shift & 0xFF, cb = b >>> shift & 0xFF;
            out |= Math.round(ca + (cb - ca) * t) << shift;
        }
        return out;
    }
}
