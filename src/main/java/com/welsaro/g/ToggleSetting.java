/*
 * Shows a BooleanSetting as a pill switch whose color and knob position ease toward the current
 * value through a FadeAnimation. A left click on the row flips the setting.
 */
package com.welsaro.g;

public class ToggleSetting extends SettingComponent<BooleanSetting> {

    private final FadeAnimation knob;

    public ToggleSetting(BooleanSetting setting) {
        super(setting);
        knob = new FadeAnimation(setting.get() ? 1f : 0f, 14f);
    }

    @Override
    public void render(int mouseX, int mouseY) {
        super.render(mouseX, mouseY);
        knob.setTarget(setting.get() ? 1f : 0f);
        float t = knob.update();

        float w = 22, h = 11;
        float sx = x + width - w - 12;
        float sy = y + 11.5f - h / 2f;
        drawSwitch(sx, sy, t);
    }

    /** Draws the pill toggle at the given position; t is the knob progress from 0 to 1. */
    public static void drawSwitch(float x, float y, float t) {
        Draw.drawRoundedRect(x, y, 22, 11, 5.5f, Colors.interpolate(0xFF33313F, 0xFF7C5CFF, t));
        // The knob center slides 11 px, from x + 5.5 at t = 0 to x + 16.5 at t = 1, staying 5.5 px
        // inside each end of the 22 px pill.
        float knobX = x + 5.5f + t * 11f;
        Draw.drawCircle(knobX, y + 5.5f, 4f, 0xFFFFFFFF);
    }

    @Override
    public void mouseClicked(int mouseX, int mouseY, int button) {
        if (button == 0 && isHovered(mouseX, mouseY)) setting.toggle();
    }
}
