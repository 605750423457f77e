package com.welsaro.g;

/**
 * Shows the contents of a shulker box while a key is held over it.
 */
public class ShulkerPreview extends Module {

    private final KeySetting previewKey = register(new KeySetting("Preview Key", 340));
    private final ModeSetting colour = register(new ModeSetting("Colour", "Box Colour",
            "Box Colour", "Custom", "Vanilla"));
    private final ColorSetting customColour = register(new ColorSetting("Custom Colour", 0xFF9B6DFF));
    private final BooleanSetting showName = register(new BooleanSetting("Show Name", true));

    public ShulkerPreview() {
        super("Shulker Preview", "Hold a key over a shulker box to see what's inside", Category.VISUAL);
        setIcon('\uEDBA');
        setDefaultEnabled(true);
        customColour.visibleWhen(() -> colour.is("Custom"));
    }

    /** True while the preview key is held. */
    public boolean isPreviewing() {
        // False whenever the key is unbound, even while the module is enabled.
        return isEnabled() && previewKey.isBound()
                && game().isKeyDown(previewKey.get());
    }

    public String getKeyName() {
        return previewKey.getKeyName();
    }

    /** The slot colour for a shulker with the given dye tint ({@code -1} = undyed). */
    public int tint(int tintRgb) {
        // Alpha is stripped, so the result is always 0xRRGGBB or -1.
        if (colour.is("Custom")) {
            return customColour.get() & 0xFFFFFF;
        }
        if (colour.is("Box Colour") && tintRgb >= 0) {
            // Lighten the dye halfway towards white.
            int r = (tintRgb >> 16) & 0xFF;
            int g = (tintRgb >> 8) & 0xFF;
            int b = tintRgb & 0xFF;
            // Example: a tint of 0x3366CC becomes 0x99B2E5.
            return ((r + 255) / 2) << 16 | ((g + 255) / 2) << 8 | (b + 255) / 2;
        }
        // -1 means no tint. This happens in Vanilla mode, or for an undyed box in Box Colour mode.
        return -1;
    }

    public boolean showName() {
        return showName.get();
    }
}
