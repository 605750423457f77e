package com.welsaro.g;

/**
 * Immediate-mode 2D drawing for Welsaro's GUI. The core calls only this -- it never
 * touches the game's GUI graphics classes.
 */
public interface Renderer {

    // --- rectangles ---------------------------------------------------------

    void rect(float x, float y, float w, float h, int color);

    /** Filled rect with a horizontal or vertical gradient between two colours. */
    void gradient(float x, float y, float w, float h, int startColor, int endColor, boolean horizontal);

    void roundedRect(float x, float y, float w, float h, float radius, int color);

    /** Rounded rect filled with a gradient between two colours, same shape as {@link #roundedRect}. */
    void roundedGradient(float x, float y, float w, float h, float radius, int startColor, int endColor);

    /** Outline-only border on a rounded rect. */
    void roundedOutline(float x, float y, float w, float h, float radius, float thickness, int color);

    /**
     * A soft drop shadow around a rounded rect.
     *
     * @param spread how far the shadow reaches
     */
    void shadow(float x, float y, float w, float h, float radius, float spread, int color);

    void circle(float cx, float cy, float radius, int color);

    /** A filled segment of a ring, between two radii and two angles. */
    void ringSegment(float cx, float cy, float inner, float outer, float startAngle, float endAngle, int color);

    void line(float x1, float y1, float x2, float y2, float thickness, int color);

    // --- clipping & transforms ----------------------------------------------

    /** Push a scissor rect (GUI coords). Pops with {@link #popScissor()}. */
    void pushScissor(float x, float y, float w, float h);
    /**
     * Each call must balance one pushScissor, in reverse order of pushing.
     */
    void popScissor();

    /** Save/restore the modelview transform. */
    void pushMatrix();
    /**
     * Pairs with pushMatrix; any translate or scale made between the two is undone here.
     */
    void popMatrix();

    /**
     * These change the transform for everything drawn afterwards, until the enclosing popMatrix.
     */
    void translate(float x, float y);
    void scale(float sx, float sy);

    // --- text ---------------------------------------------------------------

    /** Draw with a Welsaro font. */
    float drawText(SmoothFont font, String text, float x, float y, int color, boolean shadow);

    /**
     * Pass the same font used in the matching drawText call so the measurements line up.
     */
    float textWidth(SmoothFont font, String text);
    float textHeight(SmoothFont font);

    /**
     * Draw text with the game's own font.
     *
     * @param shadow whether to draw the game's drop shadow
     */
    float drawGameText(String text, float x, float y, int color, boolean shadow);

    /** Width of {@link #drawGameText}'s output, for laying out beside it. */
    int gameTextWidth(String text);

    // --- textures & game helpers --------------------------------------------

    /** Draw a region of a texture, tinted with {@code color}. */
    void texture(Texture texture, float x, float y, float w, float h, float u, float v, float regionW, float regionH, int color);

    /** Draw an item as an inventory icon at (x, y). */
    void item(Item item, float x, float y);

    /**
     * Draw a status effect's icon.
     *
     * @param size the icon's square size in pixels
     */
    void effectIcon(StatusEffect effect, float x, float y, float size);

    /** Draw the local player's model. */
    void playerModel(float centerX, float bottomY, float size, float bodyYaw, float headPitch);

    /** Draw a player model with the given skin. */
    void skinModel(Texture skin, boolean slim, float centerX, float bottomY, float scale, float bodyYaw, float headPitch);

    /** Draw a player model together with its cosmetics. By default the same as {@link #skinModel}. */
    default void skinModelWithCosmetics(Texture skin, boolean slim, float centerX, float bottomY,
                                        float scale, float bodyYaw, float headPitch) {
        // Unless this is overridden, cosmetics are not drawn; only the plain skin model appears.
        skinModel(skin, slim, centerX, bottomY, scale, bodyYaw, headPitch);
    }

    /** Draw the game's menu background over the screen. */
    void menuBackground(int screenWidth, int screenHeight);
}
