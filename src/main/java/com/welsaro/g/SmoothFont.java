/*
 * Every draw ends in drawString or drawStringWithShadow, which differ only in the shadow flag
 * passed to the renderer, and every size question ends in getWidth or getHeight. The centring
 * helpers turn a measurement into an offset before drawing. trim grows a prefix one character at a
 * time and measures each candidate. drawIcon alone fills inkCenters, lazily, through
 * FontRenderer.inkCenter with this font's weight and size.
 */
package com.welsaro.g;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Text renderer bound to one weight and size; all drawing and measuring goes through the shared
 * renderer with this instance as the font key.
 */
public final class SmoothFont
{
    private final Fonts.Weight weight;
    private final float size;
    /**
     * Per-character ink centers, computed once per glyph and reused across threads.
     */
    private final Map<Character, float[]> inkCenters = new ConcurrentHashMap<>();

    public SmoothFont(Fonts.Weight weight, float size)
    {
        this.weight = weight;
        this.size = size;
    }

    public float drawString(String text, float x, float y, int color)
    {
        return Client.renderer().drawText(this, text, x, y, color, false);
    }

    public float drawStringWithShadow(String text, float x, float y, int color)
    {
        return Client.renderer().drawText(this, text, x, y, color, true);
    }

    public float drawCentered(String text, float x, float y, int color)
    {
        // Centres on x only, by half the measured width: text 40 wide asked at x 100 starts at 80,
        // and y stays the top edge.
        return this.drawString(text, x - this.getWidth(text) / 2.0F, y, color);
    }

    public float drawVCentered(String text, float x, float y, int color)
    {
        // Centres on y only, by half the line height; x is used as given.
        return this.drawString(text, x, y - this.getHeight() / 2.0F, color);
    }

    public void drawIcon(char icon, float x, float y, int color)
    {
        // Shifts the glyph so its visible ink centre, not its advance box, lands on (x, y).
        float[] center = (float[])this.inkCenters.computeIfAbsent(icon, key -> FontRenderer.inkCenter(this.weight, this.size, key));
        this.drawString(String.valueOf(icon), x - center[0], y - center[1], color);
    }

    public float getWidth(String text)
    {
        // Null and empty text measure 0 without a renderer call, so the centring helpers leave
        // such text unshifted.
        return text != null && !text.isEmpty() ? Client.renderer().textWidth(this, text) : 0.0F;
    }

    public float getHeight()
    {
        return Client.renderer().textHeight(this);
    }

    /**
     * Returns text unchanged when it fits, otherwise the longest prefix that fits with "..."
     * appended. If even "..." is too wide, the result is just "...".
     */
    public String trim(String text, float maxWidth)
    {
        if (this.getWidth(text) <= maxWidth)
        {
            return text;
        }

        // Room for the ellipsis is reserved first: maxWidth 50 with "..." measuring 9 leaves 41
        // for the prefix.
        float limit = maxWidth - this.getWidth("...");
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < text.length(); ++i)
        {
            // The whole candidate is measured each time, so the loop makes one renderer call per
            // kept character plus one for the first that overflows.
            if (this.getWidth(builder.toString() + text.charAt(i)) > limit)
            {
                break;
            }

            builder.append(text.charAt(i));
        }

        // Trailing spaces are dropped so the ellipsis sits against the last visible character.
        return builder.toString().trim() + "...";
    }

    public Fonts.Weight getWeight()
    {
        return this.weight;
    }

    public float getSize()
    {
        return this.size;
    }
}
