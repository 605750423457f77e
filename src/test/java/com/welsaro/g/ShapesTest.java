package com.welsaro.g;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The geometry GuiCanvas submits for a shape. */
class ShapesTest {

    @Test
    void ringSegmentSpansItsRadiiClockwiseFromPlusX() {
        ij shapes = new ij();
        shapes.reset(0.5F);
        shapes.ringSegment(100, 100, 20, 30, 0, 90, 0xFF00FF00);

        assertTrue(shapes.vertexCount() > 0);
        assertEquals(0, shapes.vertexCount() % 4);
        float[] xy = shapes.positions();
        int[] colors = shapes.colors();
        for (int i = 0; i < shapes.vertexCount(); i++) {
            float dx = xy[i * 2] - 100, dy = xy[i * 2 + 1] - 100;
            float r = (float) Math.sqrt(dx * dx + dy * dy);
            // 0 to 90 degrees on screen is the lower right quarter (y grows downwards)
            assertTrue(dx >= -1e-3F && dy >= -1e-3F, "vertex " + i + " outside the quarter");
            if (colors[i] == 0xFF00FF00) {
                assertTrue(r > 20 - 1e-3F && r < 30 + 1e-3F, "opaque vertex " + i + " at radius " + r);
            } else {
                // the fading fringe, half a unit (one pixel) beyond either edge
                assertEquals(0x0000FF00, colors[i]);
                assertTrue(Math.abs(r - 19.5F) < 1e-3F || Math.abs(r - 30.5F) < 1e-3F, "fringe vertex " + i + " at radius " + r);
            }
        }
    }
}
