/*
 * Draws a ModeSetting as a pill that holds the current value between two arrow icons. A click on
 * the row steps the value with cycle: the left button passes true and the right button passes
 * false.
 */
package com.welsaro.g;

/** A ModeSetting as a selector with arrows on both sides of the current value. */
public class CycleSetting extends SettingComponent<ModeSetting> {

    public CycleSetting(ModeSetting setting) {
        super(setting);
    }

    @Override
    public void render(int mouseX, int mouseY) {
        super.render(mouseX, mouseY);
        SmoothFont f = Fonts.medium(8);
        // The value is trimmed to 55% of the row width minus the 34 px of arrow padding, but never
        // below 40 px. On a 200 px row that is max(40, 110 - 34) = 76 px.
        String value = f.trim(setting.get(), Math.max(40, width * 0.55f - 34));
        float buttonWidth = f.getWidth(value) + 34, buttonHeight = 16;
        float buttonX = x + width - buttonWidth - 8, buttonY = y + 11.5f - buttonHeight / 2f;
        Draw.drawRoundedRect(buttonX, buttonY, buttonWidth, buttonHeight, 4, 0xFF24222F);
        Fonts.icons(8).drawIcon('\uEA60', buttonX + 8, buttonY + buttonHeight / 2f, 0xFF6E6C80);
        Fonts.icons(8).drawIcon('\uEA61', buttonX + buttonWidth - 8, buttonY + buttonHeight / 2f, 0xFF6E6C80);
        f.drawCentered(value, buttonX + buttonWidth / 2f,
                buttonY + buttonHeight / 2f - f.getHeight() / 2f + 0.5f, 0xFFFFFFFF);
    }

    @Override
    public void mouseClicked(int mouseX, int mouseY, int button) {
        if (isHovered(mouseX, mouseY) && (button == 0 || button == 1)) {
            setting.cycle(button == 0);
        }
    }
}
