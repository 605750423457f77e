/*
 * Slider row for a NumberSetting: a 90 px track sits 10 px from the row's right edge, filled to
 * the value's share of min..max, with the value text to its left. A left click near the track
 * starts a drag; while dragging, each render() call reads mouseX again and sets the value, and a
 * release of any button ends it.
 */
package com.welsaro.g;

public class SliderComponent extends SettingComponent<NumberSetting> {


    private static final int SLIDER_WIDTH = 90;
    private boolean dragging;

    public SliderComponent(NumberSetting setting) {
        super(setting);
    }

    private float sliderX() {
        return x + width - SLIDER_WIDTH - 10F;
    }

    @Override
    public void render(int mouseX, int mouseY) {
        super.render(mouseX, mouseY);
        if (dragging) {
            // The value follows the mouse once per rendered frame, before the track is drawn, so
            // the fill already shows the new value.
            updateValue(mouseX);
        }
        float trackX = sliderX();
        float trackY = y + 11.5F - 1.5F;
        double range = setting.getMax() - setting.getMin();
        float fraction = (float) ((setting.get() - setting.getMin()) / range);
        float filledWidth = SLIDER_WIDTH * fraction;

        Draw.drawRoundedRect(trackX, trackY, SLIDER_WIDTH, 3F, 1.5F, 0xFF33313F);
        // The fill never draws narrower than 3 px, so a value at the minimum still shows a stub,
        // while the knob sits at the true fraction.
        Draw.drawRoundedRect(trackX, trackY, Math.max(3F, filledWidth), 3F, 1.5F, Theme.ACCENT);
        Draw.drawCircle(trackX + filledWidth, trackY + 1.5F, 4.5F, -1);

        String display = setting.getDisplayValue();
        SmoothFont valueFont = Fonts.medium(8F);
        valueFont.drawVCentered(display, trackX - valueFont.getWidth(display) - 10F,
                y + 11.5F, Theme.TEXT_SECONDARY);
    }

    private void updateValue(int mouseX) {
        // Clamped to 0..1, so dragging past either end pins the value; a mouse 45 px into the
        // track gives 0.5, which is 5 for a 0-10 range.
        float fraction = Math.max(0F, Math.min(1F, (mouseX - sliderX()) / SLIDER_WIDTH));
        setting.set(setting.getMin() + (setting.getMax() - setting.getMin()) * fraction);
    }

    @Override
    public void mouseClicked(int mouseX, int mouseY, int button) {
        // The hit area spans the full row height and reaches 4 px beyond each end of the track;
        // only button 0 starts a drag.
        if (button == 0 && Draw.isHovered(mouseX, mouseY, sliderX() - 4F, y, SLIDER_WIDTH + 8F, getHeight())) {
            dragging = true;
            updateValue(mouseX);
        }
    }

    @Override
    public void mouseReleased(int mouseX, int mouseY, int button) {
        dragging = false;
    }
}
