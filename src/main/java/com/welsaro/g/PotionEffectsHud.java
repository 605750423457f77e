/*
 * Lists active status effects in 22-pixel rows, each with an optional 18-pixel icon, a name line
 * and a gray duration line. getWidth, getHeight and render all read the same effect list, so the
 * size fits what is drawn. Preview effects are used while the editor is open or outside a world.
 */
package com.welsaro.g;

import java.util.List;

/** The potion HUD element: your active effects with icon, name (plus level) and remaining duration. */
public class PotionEffectsHud extends HudElement {
    private static final int ROW = 22;
    private static final int ICON = 18;

    private final BooleanSetting showIcons = register(new BooleanSetting("Show Icons", true));
    private final BooleanSetting showLevel = register(new BooleanSetting("Show Level", true));

    public PotionEffectsHud() {
        super("Potion Effects", "Displays your active potion effects", 0.005f, 0.6f);
        setIcon('\uEBD2');
        setDefaultEnabled(true);
    }

    private List<StatusEffect> getEffects() {
        return isEditorOpen() || !game().inWorld() ? game().previewEffects() : game().effects();
    }

    private String getName(StatusEffect effect) {
        String name = effect.name();
        if (showLevel.get() && effect.amplifier() > 0) name += " " + toRoman(effect.amplifier() + 1);
        return name;
    }

    @Override
    public int getWidth() {
        int nameWidth = 40;
        // Names get at least 40 pixels, or the width of the longest name if that is wider.
        for (StatusEffect effect : getEffects()) nameWidth = Math.max(nameWidth, Text.getWidth(getName(effect)));
        return (showIcons.get() ? ROW : 0) + nameWidth;
    }

    @Override
    public int getHeight() {
        // The element is at least one row high, so an empty list still leaves a box that can be
        // placed.
        return Math.max(ROW, getEffects().size() * ROW);
    }

    @Override
    public void render(float partialTicks) {
        int y = 0;
        for (StatusEffect effect : getEffects()) {
            int textX = showIcons.get() ? ROW : 0;
            if (showIcons.get()) Draw.drawEffectIcon(effect, 0, y, ICON);
            Text.draw(getName(effect), textX, y + 1, 0xffffffff, true);
            Text.draw(effect.duration(), textX, y + ROW / 2, 0xffaaaaaa, true);
            y += ROW;
        }
    }

    private static String toRoman(int value) {
        String[] numerals = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
        // Levels 1 to 10 become numerals; anything else, such as 11, stays as digits.
        return value >= 1 && value <= numerals.length ? numerals[value - 1] : String.valueOf(value);
    }
}
