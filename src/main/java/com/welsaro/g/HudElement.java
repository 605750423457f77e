/*
 * Base for every HUD module: it stores a position as fractions of the screen and a scale, and
 * draws the element through renderAt inside a translated and scaled matrix. Each frame, the
 * manager first advances the shared frame counter, then calls layoutDefaults, then calls renderAt
 * on each enabled element. Elements still at their default position are stacked by layoutDefaults
 * so they don't overlap, while moved elements use their stored fractions. Subclasses supply the
 * size in unscaled pixels and the drawing code.
 */
package com.welsaro.g;

import java.util.Arrays;

public abstract class HudElement extends Module {

    /**
     * The multiplier ranges from 0.5 to 2.5 in steps of 0.05 and scales both the drawing and the
     * size reported by getScaledWidth and getScaledHeight.
     */
    private final NumberSetting scale = register(new NumberSetting("Scale", 1.0, 0.5, 2.5, 0.05));

    /**
     * Position as fractions of the screen size, from 0 to 1, so placement follows window resizes.
     */
    private float relativeX;
    private float relativeY;
    /**
     * The constructor's starting fractions; comparing against them decides whether the element
     * takes part in auto-stacking.
     */
    private final float defaultX;
    private final float defaultY;

    /** Auto-stacked Y position where this element should be drawn this frame. */
    private float layoutY = Float.NaN;

    /**
     * Shared counter advanced once per drawn HUD frame; subclasses compare it against a stored
     * value to reuse work within a frame.
     */
    private static long frame;

    public HudElement(String name, String description, Category category,
                      float relativeX, float relativeY) {
        super(name, description, category);
        this.relativeX = relativeX;
        this.relativeY = relativeY;
        this.defaultX = relativeX;
        this.defaultY = relativeY;
    }

    public HudElement(String name, String description, float relativeX, float relativeY) {
        this(name, description, Category.HUD, relativeX, relativeY);
    }

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract void render(float partialTicks);

    public void renderDummy(float partialTicks) {
        render(partialTicks);
    }

    /**
     * popMatrix runs in finally, so an exception thrown while drawing does not leave the
     * translation and scale applied to later elements.
     */
    public final void renderAt(int screenWidth, int screenHeight,
                               float partialTicks, boolean dummy) {
        Draw.pushMatrix();
        try {
            Draw.translate(getX(screenWidth), getY(screenHeight));
            Draw.scale(getScale(), getScale());

            if (dummy) {
                renderDummy(partialTicks);
            } else {
                render(partialTicks);
            }
        } finally {
            Draw.popMatrix();
        }
    }

    public static long frameId() {
        return frame;
    }

    public static void nextFrame() {
        frame++;
    }

    public static boolean isEditorOpen() {
        return Client.platform().currentScreen() instanceof HudEditor;
    }

    /**
     * Keeps the whole scaled box on screen. For example, relativeX 0.9 on a 400-pixel screen asks
     * for 360, but an element 60 pixels wide is pulled back to 340; an element wider than the
     * screen is pinned at 0.
     */
    public float getX(int screenWidth) {
        return clamp(relativeX * screenWidth, 0, screenWidth - getScaledWidth());
    }

    public float getY(int screenHeight) {
        // The stacked position from layoutDefaults applies only while the element is still at its
        // default position; once the user moves it, the stored fraction is used.
        if (!Float.isNaN(layoutY) && isAtDefaultPosition()) {
            return clamp(layoutY, 0, screenHeight - getScaledHeight());
        }
        return clamp(relativeY * screenHeight, 0, screenHeight - getScaledHeight());
    }

    public boolean isAtDefaultPosition() {
        return relativeX == defaultX && relativeY == defaultY;
    }

    private static final java.util.List<HudElement> LAYOUT_SCRATCH = new java.util.ArrayList<>();
    private static final int LAYOUT_COLUMNS = 21;
    private static final float[] LAYOUT_BOTTOMS = new float[LAYOUT_COLUMNS];
    private static final float[] LAYOUT_TOPS = new float[LAYOUT_COLUMNS];

    private static final java.util.Comparator<HudElement> LAYOUT_ORDER =
            (a, b) -> Float.compare(a.defaultY, b.defaultY);

    /**
     * Fills in layoutY for enabled elements at their default position, working per column of
     * defaultX. Top-half elements are pushed downward below earlier ones, and bottom-half elements
     * are pushed upward above later ones.
     */
    public static void layoutDefaults(java.util.List<HudElement> elements, int screenWidth, int screenHeight) {
        java.util.List<HudElement> sorted = LAYOUT_SCRATCH;
        sorted.clear();
        for (int i = 0; i < elements.size(); i++) {
            HudElement e = elements.get(i);
            // Clears every element's stacked Y first, so disabled or moved elements fall back to
            // relativeY.
            e.layoutY = Float.NaN;
            if (!e.isEnabled() || !e.isAtDefaultPosition()) continue;
            sorted.add(e);
        }
        if (sorted.isEmpty()) return;

        // Sorts by defaultY; List.sort is stable, so equal defaults keep registration order.
        sorted.sort(LAYOUT_ORDER);

        Arrays.fill(LAYOUT_BOTTOMS, Float.NaN);
        Arrays.fill(LAYOUT_TOPS, Float.NaN);

        for (int i = 0; i < sorted.size(); i++) {
            HudElement e = sorted.get(i);
            // Bottom-half elements are handled by the second loop.
            if (e.defaultY >= 0.5f) continue;
            int column = layoutColumn(e.defaultX);
            float y = e.defaultY * screenHeight;
            float below = LAYOUT_BOTTOMS[column];
            if (!Float.isNaN(below)) {
                // For example, on a 240-pixel screen, an 18-pixel element at 0.06 sits at 14.4 and
                // ends at 32.4, so a second element at 0.10 moves from 24 down to 34.4 to keep a
                // 2-pixel gap.
                y = Math.max(y, below + 2f);
            }
            e.layoutY = y;
            LAYOUT_BOTTOMS[column] = y + e.getScaledHeight();
        }

        // Walks up from the lowest default and stops at the first top-half element, which works
        // because the list is sorted.
        for (int i = sorted.size() - 1; i >= 0; i--) {
            HudElement e = sorted.get(i);
            if (e.defaultY < 0.5f) break;
            int column = layoutColumn(e.defaultX);
            // Keeps the element's bottom edge on screen before stacking it above the element
            // already placed below in this column.
            float y = Math.min(e.defaultY * screenHeight, screenHeight - e.getScaledHeight());
            float above = LAYOUT_TOPS[column];
            if (!Float.isNaN(above)) {
                y = Math.min(y, above - 2f - e.getScaledHeight());
            }
            e.layoutY = y;
            LAYOUT_TOPS[column] = y;
        }

        // Empties the reused static list so it does not keep references to elements between
        // frames.
        sorted.clear();
    }

    /**
     * Rounds defaultX to twentieths and clamps the result to 0–20; for example, 0.005 maps to
     * column 0 and 0.90 maps to column 18.
     */
    private static int layoutColumn(float defaultX) {
        int c = Math.round(defaultX * 20f);
        return c < 0 ? 0 : (c >= LAYOUT_COLUMNS ? LAYOUT_COLUMNS - 1 : c);
    }

    /**
     * Converts pixel coordinates to fractions of the screen size and clamps them to 0–1.
     */
    public void setPosition(float x, float y, int screenWidth, int screenHeight) {
        relativeX = clamp(x / screenWidth, 0f, 1f);
        relativeY = clamp(y / screenHeight, 0f, 1f);
    }

    public float getScaledWidth() {
        return getWidth() * getScale();
    }

    public float getScaledHeight() {
        return getHeight() * getScale();
    }

    public float getScale() {
        return scale.getFloat();
    }

    public void setScale(float scale) {
        this.scale.set((double) scale);
    }

    public float getRelativeX() {
        return relativeX;
    }

    public float getRelativeY() {
        return relativeY;
    }

    public void setRelativePosition(float x, float y) {
        this.relativeX = clamp(x, 0f, 1f);
        this.relativeY = clamp(y, 0f, 1f);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
