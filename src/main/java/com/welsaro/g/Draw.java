/*
 * Static drawing calls that look up Client.renderer() on every call and forward their arguments,
 * so callers never keep a renderer. A few helpers combine calls: drawOutline from four rectangles,
 * scaleAround from translate, scale and translate back, drawHead from the head cache with a
 * placeholder. Matrix and scissor calls forward to push and pop pairs on the renderer, so callers
 * must balance them. isHovered is a plain hit test meant to take the same rectangle as the drawing
 * it tests.
 */
package com.welsaro.g;

import java.util.UUID;

/**
 * Thin static wrappers over the current renderer, resolved on every call.
 */
public final class Draw
{
    private Draw()
    {
    }

    private static Renderer renderer()
    {
        return Client.renderer();
    }

    public static void drawRect(float x, float y, float width, float height, int color)
    {
        renderer().rect(x, y, width, height, color);
    }

    public static void drawGradientRect(float x, float y, float width, float height, int leftTop, int bottomRight, boolean horizontal)
    {
        renderer().gradient(x, y, width, height, leftTop, bottomRight, horizontal);
    }

    public static void drawRoundedRect(float x, float y, float width, float height, float radius, int color)
    {
        renderer().roundedRect(x, y, width, height, radius, color);
    }

    public static void drawRoundedGradient(float x, float y, float width, float height, float radius, int left, int right)
    {
        renderer().roundedGradient(x, y, width, height, radius, left, right);
    }

    public static void drawRoundedOutline(float x, float y, float width, float height, float radius, float thickness, int color)
    {
        renderer().roundedOutline(x, y, width, height, radius, thickness, color);
    }

    public static void drawShadow(float x, float y, float width, float height, float radius, float blur, int color)
    {
        renderer().shadow(x, y, width, height, radius, blur, color);
    }

    /**
     * The side bars skip the corners already covered by the top and bottom bars, so no pixel is
     * drawn twice.
     */
    public static void drawOutline(float x, float y, float width, float height, float thickness, int color)
    {
        // Example: x 0, y 0, 10 by 10, thickness 1 gives a top bar over y 0..1, a bottom bar over
        // y 9..10, and side bars over y 1..9, height 8.
        drawRect(x, y, width, thickness, color);
        drawRect(x, y + height - thickness, width, thickness, color);
        drawRect(x, y + thickness, thickness, height - thickness * 2.0F, color);
        drawRect(x + width - thickness, y + thickness, thickness, height - thickness * 2.0F, color);
    }

    public static void drawCircle(float centerX, float centerY, float radius, int color)
    {
        renderer().circle(centerX, centerY, radius, color);
    }

    public static void drawLine(float x1, float y1, float x2, float y2, float thickness, int color)
    {
        renderer().line(x1, y1, x2, y2, thickness, color);
    }

    public static void drawRingSegment(float centerX, float centerY, float innerRadius, float outerRadius, float startDegrees, float sweep, int color)
    {
        renderer().ringSegment(centerX, centerY, innerRadius, outerRadius, startDegrees, sweep, color);
    }

    public static void pushMatrix()
    {
        // Pair every pushMatrix with popMatrix; translate and scale in between affect the draws
        // that follow.
        renderer().pushMatrix();
    }

    public static void popMatrix()
    {
        renderer().popMatrix();
    }

    public static void translate(float x, float y)
    {
        renderer().translate(x, y);
    }

    public static void scale(float x, float y)
    {
        renderer().scale(x, y);
    }

    /**
     * Translate, scale, translate back, so the point (centerX, centerY) stays fixed while
     * everything else scales around it.
     */
    public static void scaleAround(float centerX, float centerY, float factor)
    {
        translate(centerX, centerY);
        // Each point p ends at center + factor * (p - center): with center (100, 50) and factor 2,
        // (110, 50) moves to (120, 50) while (100, 50) stays.
        scale(factor, factor);
        translate(-centerX, -centerY);
    }

    public static void scissor(float x, float y, float width, float height)
    {
        // Pushes a clip rectangle; every scissor needs a matching endScissor, which pops it.
        renderer().pushScissor(x, y, width, height);
    }

    public static void endScissor()
    {
        renderer().popScissor();
    }

    /**
     * Full texture, UV 0..1, drawn with an all-ones tint, so its colours are unchanged.
     */
    public static void drawTexture(Texture texture, float x, float y, float width, float height)
    {
        renderer().texture(texture, x, y, width, height, 0.0F, 0.0F, 1.0F, 1.0F, -1);
    }

    public static void drawTexture(Texture texture, float x, float y, float width, float height, float u1, float v1, float u2, float v2)
    {
        // Same white tint; u1,v1 to u2,v2 selects a part of the texture in 0..1 units, for example
        // 0, 0, 0.5, 0.5 for its top-left quarter.
        renderer().texture(texture, x, y, width, height, u1, v1, u2, v2, -1);
    }

    public static void drawItem(Item stack, float x, float y)
    {
        renderer().item(stack, x, y);
    }

    public static void drawEffectIcon(StatusEffect effect, float x, float y, float size)
    {
        renderer().effectIcon(effect, x, y, size);
    }

    /**
     * Draws a rounded placeholder square until the head is cached. The first call for a UUID also
     * starts its download.
     */
    public static void drawHead(UUID player, float x, float y, float size)
    {
        Texture head = PlayerHeads.get(player);

        if (head == null)
        {
            drawRoundedRect(x, y, size, size, 3.0F, 0xFF2A2A36);
        }
        else
        {
            // Width and height are both size, so heads are always drawn square.
            drawTexture(head, x, y, size, size);
        }
    }

    public static void drawPlayer(float centerX, float footY, float height, float yaw, float pitch)
    {
        renderer().playerModel(centerX, footY, height, yaw, pitch);
    }

    public static void drawSkinModel(Texture texture, boolean slim, float centerX, float footY, float height, float yaw, float pitch)
    {
        renderer().skinModel(texture, slim, centerX, footY, height, yaw, pitch);
    }

    public static void drawCosmeticPreview(Texture skin, boolean slim, float centerX, float footY, float height, float yaw, float pitch)
    {
        renderer().skinModelWithCosmetics(skin, slim, centerX, footY, height, yaw, pitch);
    }

    public static void drawMenuBackground(int width, int height)
    {
        renderer().menuBackground(width, height);
    }

    /**
     * Half-open test: the left and top edges count as inside, the right and bottom edges do not.
     */
    public static boolean isHovered(int mouseX, int mouseY, float x, float y, float width, float height)
    {
        // Example: x 10 with width 20 covers mouseX 10 to 29; 30 is outside, so two rectangles
        // that touch never both report a hover.
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }
}
