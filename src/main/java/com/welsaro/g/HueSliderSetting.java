/*
 * Shows a ColorSetting as a rainbow bar with a white marker at the current hue and a swatch to its
 * left. A left click within 2 px of the bar, at any height in the row, starts a drag. While
 * dragging, each render call re-reads the mouse x and stores the matching color. Releasing any
 * mouse button ends the drag.
 */
package com.welsaro.g;

/**
 * A ColorSetting as a hue bar. Clicking or dragging picks a hue and
 * stores the matching RGB color.
 */
public class HueSliderSetting extends SettingComponent<ColorSetting> {

    private static final int BAR_WIDTH = 90;
    private boolean dragging;

    public HueSliderSetting(ColorSetting setting) {
        super(setting);
    }

    private float barX() { return x + width - BAR_WIDTH - 10; }

    @Override
    public void render(int mouseX, int mouseY) {
        super.render(mouseX, mouseY);
        if (dragging) pick(mouseX);

        float barX = barX(), barY = y + 11.5f - 4, barHeight = 8;
        int[] stops = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};
        // Seven stops give six gradients of 90 / 6 = 15 px each. The first and last stops are the
        // same red, so both ends of the bar match.
        float segment = BAR_WIDTH / (float) (stops.length - 1);
        for (int i = 0; i < stops.length - 1; i++) {
            Draw.drawGradientRect(barX + i * segment, barY, segment, barHeight, stops[i], stops[i + 1], true);
        }
        // Current hue marker.
        float hue = Colors.getHue(setting.get());
        Draw.drawRect(barX + hue * BAR_WIDTH - 0.5f, barY - 1, 1.5f, barHeight + 2, 0xFFFFFFFF);
        // Swatch.
        Draw.drawRoundedRect(barX - 20, barY - 2, 12, 12, 3, 0xFF000000 | setting.get());
    }

    private void pick(int mouseX) {
        // The hue is the mouse offset divided by the bar width, clamped to [0, 0.999], so dragging
        // past either end pins it. A point 45 px into the bar gives 0.5.
        float hue = Math.max(0f, Math.min(0.999f, (mouseX - barX()) / BAR_WIDTH));
        setting.setRgb(Colors.fromHue(hue));
    }

    @Override
    public void mouseClicked(int mouseX, int mouseY, int button) {
        if (button == 0 && Draw.isHovered(mouseX, mouseY, barX() - 2, y, BAR_WIDTH + 4, getHeight())) {
            dragging = true;
            pick(mouseX);
        }
    }

    @Override
    public void mouseReleased(int mouseX, int mouseY, int button) {
        dragging = false;
    }
}
