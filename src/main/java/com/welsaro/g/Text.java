/*
 * Draws and measures HUD text along one of two paths, chosen on every call by
 * HudStyle.smoothFont(): the medium smooth font at size 8.5 from Fonts, or the renderer's
 * game-text calls. Both paths report a fixed height of 9, so layouts can stack lines without
 * knowing which font is active, and draw shifts the smooth font down to sit inside that line.
 * getWidth and trim follow the same switch, so a measurement and a draw agree only while the
 * setting stays the same between them.
 */
package com.welsaro.g;

/**
 * Game-text helpers that switch between the smooth font and the game's own font, both laid out on
 * a 9 px line.
 */
public final class Text
{
    private static final float SMOOTH_SIZE = 8.5F;
    private static final int LINE_HEIGHT = 9;

    private Text()
    {
    }

    private static SmoothFont smooth()
    {
        // Fetched from Fonts on each call and never stored in this class.
        return Fonts.medium(8.5F);
    }

    public static void draw(String text, float x, float y, int color, boolean shadow)
    {
        // Null or empty text returns before any colour or font work, so nothing is drawn.
        if (text == null || text.isEmpty())
        {
            return;
        }

        // A colour whose masked top bits are clear is treated as given without alpha, and is made
        // fully opaque so the text is not invisible.
        if ((color & 0xFC000000) == 0)
        {
            color |= 0xFF000000;
        }

        if (!HudStyle.smoothFont())
        {
            Client.renderer().drawGameText(text, x, y, color, shadow);
            return;
        }

        SmoothFont font = smooth();
        // Centres the smooth font inside the 9 px line. For example, a 7 px font is shifted down
        // by 1.
        float offset = (9.0F - font.getHeight()) / 2.0F;
        float smoothY = y + offset;

        if (shadow)
        {
            font.drawStringWithShadow(text, x, smoothY, color);
        }
        else
        {
            font.drawString(text, x, smoothY, color);
        }
    }

    public static void drawCentered(String text, float centerX, float y, int color, boolean shadow)
    {
        // The smooth-mode width is rounded up, so odd widths start slightly left of true centre:
        // 40.3 becomes 41 and the text starts 20.5 rather than 20.15 left of centerX.
        draw(text, centerX - getWidth(text) / 2.0F, y, color, shadow);
    }

    public static void drawScaled(String text, float x, float y, float scale, int color, boolean shadow)
    {
        // The push and pop confine the translate and scale to this call; drawing at (0, 0) then
        // lands at (x, y), scaled about that point.
        Draw.pushMatrix();
        Draw.translate(x, y);
        Draw.scale(scale, scale);
        draw(text, 0.0F, 0.0F, color, shadow);
        Draw.popMatrix();
    }

    public static void drawScaledCentered(String text, float centerX, float y, float scale, int color)
    {
        // The unscaled width is multiplied by scale: width 40 at scale 2 starts 40 left of
        // centerX. Shadow is always off here.
        drawScaled(text, centerX - getWidth(text) * scale / 2.0F, y, scale, color, false);
    }

    /**
     * Rounded up so integer layouts never undershoot the smooth font's float width.
     */
    public static int getWidth(String text)
    {
        if (text == null || text.isEmpty())
        {
            return 0;
        }

        if (HudStyle.smoothFont())
        {
            return (int)Math.ceil(smooth().getWidth(text));
        }

        return Client.renderer().gameTextWidth(text);
    }

    public static int getHeight()
    {
        // Fixed for both font modes; draw centres the smooth font inside it.
        return 9;
    }

    /**
     * The fallback path mirrors SmoothFont.trim but keeps trailing whitespace before "...".
     */
    public static String trim(String text, int maxWidth)
    {
        if (getWidth(text) <= maxWidth)
        {
            return text;
        }

        if (HudStyle.smoothFont())
        {
            return smooth().trim(text, maxWidth);
        }

        StringBuilder builder = new StringBuilder();
        // Only game-font widths are used here: maxWidth 60 with "..." at 9 leaves 51 for the
        // prefix.
        int limit = maxWidth - getWidth("...");

        for (int i = 0; i < text.length(); ++i)
        {
            if (getWidth(builder.toString() + text.charAt(i)) > limit)
            {
                break;
            }

            builder.append(text.charAt(i));
        }

        return builder + "...";
    }
}
