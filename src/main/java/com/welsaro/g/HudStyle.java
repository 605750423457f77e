package com.welsaro.g;

/**
 * Gives every HUD mod an optional uniform look: a smooth font or the Minecraft font, and a shared
 * corner radius. Both only apply while the module is enabled.
 */
public class HudStyle extends Module {
    /**
     * Set by the constructor; until then the static helpers give the plain look, with no smooth
     * font and a radius of 0.
     */
    private static HudStyle instance;

    private final ModeSetting font = register(new ModeSetting("Font", "Smooth", "Smooth", "Minecraft"));
    private final NumberSetting cornerRadius = register(new NumberSetting("Corner Radius", 4, 0, 8, 0.5));

    public HudStyle() {
        super("HUD Style", "Smooth font and rounded corners for every HUD mod", Category.HUD);
        setIcon('\uEB01');
        setDefaultEnabled(true);
        instance = this;
    }

    /** Whether the smooth font is in use on the HUD right now. */
    public static boolean smoothFont() {
        return instance != null && instance.isEnabled() && instance.font.is("Smooth");
    }

    /** The HUD corner radius, or 0 while the style module is off (so corners stay square). */
    public static float radius() {
        return instance != null && instance.isEnabled() ? instance.cornerRadius.getFloat() : 0;
    }
}
