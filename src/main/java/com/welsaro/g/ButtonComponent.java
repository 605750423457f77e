/*
 * Draws a button-type setting as a settings row, with an accent button pinned 8 px from the row's
 * right edge, and fires the setting when that button is left-clicked. render and mouseClicked each
 * work out the same rectangle from buttonWidth and the row's x, y and width, so the drawn button
 * and its hit area always match.
 */
package com.welsaro.g;

/** A ButtonSetting as a row with a label-sized button at the right. */
public class ButtonComponent extends SettingComponent<ButtonSetting> {

    public ButtonComponent(ButtonSetting setting) {
        super(setting);
    }

    /**
     * Render and mouseClicked both size the button from this, so the hit area matches what is
     * drawn. A 40 px label gives a 62 px button.
     */
    private float buttonWidth() {
        return Fonts.medium(8.5f).getWidth(setting.getLabel()) + 22f;
    }

    @Override
    public void render(int mouseX, int mouseY) {
        super.render(mouseX, mouseY);

        float buttonWidth = buttonWidth(), buttonHeight = 16;
        // The button is centred 11.5 px below the row's top, so with its 16 px height it starts at
        // y + 3.5.
        float buttonX = x + width - buttonWidth - 8, buttonY = y + 11.5f - buttonHeight / 2f;
        boolean hot = Draw.isHovered(mouseX, mouseY, buttonX, buttonY, buttonWidth, buttonHeight);

        // Drawn after super.render, so the button lands on top of whatever the row itself draws.
        ButtonRenderer.drawBackground(setting, buttonX, buttonY, buttonWidth, buttonHeight, ButtonRenderer.Style.ACCENT, hot, true);
        ButtonRenderer.drawLabel(setting, setting.getLabel(), (char) 0, buttonX, buttonY,
                buttonWidth, buttonHeight, ButtonRenderer.Style.ACCENT, true);
    }

    @Override
    public void mouseClicked(int mouseX, int mouseY, int button) {
        float buttonWidth = buttonWidth(), buttonHeight = 16;
        // This must match the geometry in render. Only clicks on the button press it, not clicks
        // elsewhere on the row.
        float buttonX = x + width - buttonWidth - 8, buttonY = y + 11.5f - buttonHeight / 2f;
        // Button 0 is the primary (left) button; other buttons are ignored.
        if (button == 0 && Draw.isHovered(mouseX, mouseY, buttonX, buttonY, buttonWidth, buttonHeight)) {
            Screen.playClick();
            setting.press();
        }
    }
}
