package com.welsaro.g;

import java.util.Locale;

/**
 * Shows your saturation on the HUD, and can also show it over the hunger bar as gold shanks or a
 * thin bar.
 */
public class SaturationHud extends TextHudElement {

    private final ModeSetting hungerBar = register(new ModeSetting("Hunger Bar", "Gold Shanks",
            "Gold Shanks", "Thin Bar", "Off"));
    private final BooleanSetting showText = register(new BooleanSetting("Show HUD Text", true));
    private final ModeSetting format = register(new ModeSetting("Format", "Label",
            "Label", "Value", "Value / 20"));

    public SaturationHud() {
        super("Saturation", "Shows your saturation on the HUD and over the hunger bar", 0.005f, 0.32f);
        setIcon('\uEBD2');
    }

    /** Whether the hunger bar should show saturation as gold shanks. */
    public boolean goldShanks() {
        // False while this module is off, whatever the mode.
        return isEnabled() && hungerBar.is("Gold Shanks");
    }

    /** Whether the hunger bar should show saturation as a thin bar. */
    public boolean thinBar() {
        return isEnabled() && hungerBar.is("Thin Bar");
    }

    @Override
    public long refreshMillis() {
        return 100;
    }

    @Override
    public String getText() {
        // Hidden text and being out of a world both give null (nothing drawn), but the editor
        // still gets sample text to place.
        if (!showText.get() || !game().inWorld()) return isEditorOpen() ? getDummyText() : null;
        float saturation = game().saturation();
        // A negative value is treated as unavailable.
        if (saturation < 0) return null;
        return text(saturation);
    }

    @Override
    public String getDummyText() {
        return text(7.4f);
    }

    private String text(float saturation) {
        // Locale.ROOT always gives a '.' decimal point, e.g. "7.4".
        String value = String.format(Locale.ROOT, "%.1f", saturation);
        if (format.is("Value")) return value;
        if (format.is("Value / 20")) return value + " / 20";
        return "Saturation: " + value;
    }
}
