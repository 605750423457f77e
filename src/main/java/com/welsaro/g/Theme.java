/*
 * Constant colours and corner radii that drawing code reads by name; nothing here is computed at
 * run time.
 */
package com.welsaro.g;

/**
 * Shared theme values. Colours are packed ARGB ints as read by Colors, and every negative value has
 * alpha of 128 or more.
 */
public final class Theme
{
    public static final int ACCENT = -8626945;
    public static final int ACCENT_LIGHT = -6320897;
    public static final int ACCENT_DARK = -10797095;

    /**
     * BACKGROUND_OVERLAY and SHADOW hold the same value.
     */
    public static final int BACKGROUND_OVERLAY = -1879048192;
    public static final int PANEL = -301003241;
    public static final int SIDEBAR = -267711982;
    public static final int CARD = -870902241;
    public static final int CARD_HOVER = -534634706;

    /**
     * OUTLINE and OUTLINE_HOVER are the only positive colours, so their top bit is clear and their
     * alpha is below 128.
     */
    public static final int OUTLINE = 486539263;
    public static final int OUTLINE_HOVER = 1090519039;
    public static final int SHADOW = -1879048192;

    public static final int TEXT = -1;
    public static final int TEXT_SECONDARY = -4934974;
    public static final int TEXT_MUTED = -9540480;

    public static final int ENABLED = -12723068;
    public static final int DISABLED = -1750963;

    public static final int WARNING = -14249;

    /**
     * Corner radii in pixels for panels and for smaller elements.
     */
    public static final float RADIUS = 6.0F;
    /**
     * RADIUS_SMALL is two thirds of RADIUS.
     */
    public static final float RADIUS_SMALL = 4.0F;

    private Theme()
    {
    }
}
