/*
 * Shows a KeySetting as a button with the bound key name; while listening it turns highlighted and
 * shows a prompt instead. A left click on it toggles listening. While listening, the next key
 * press, or a mouse button above 1, is stored as the binding and listening ends.
 */
package com.welsaro.g;

/**
 * Click, then press a key (or mouse button) to rebind. Esc/Del/Backspace unbinds.
 */
public class KeybindSetting extends SettingComponent<KeySetting> {

    private boolean listening;

    public KeybindSetting(KeySetting setting) {
        super(setting);
    }

    @Override
    public void render(int mouseX, int mouseY) {
        super.render(mouseX, mouseY);
        SmoothFont f = Fonts.medium(8);
        String label = listening ? "Press a key..." : setting.getKeyName();
        float buttonWidth = Math.max(44, f.getWidth(label) + 16), buttonHeight = 16;
        float buttonX = x + width - buttonWidth - 8, buttonY = y + 11.5f - buttonHeight / 2f;
        Draw.drawRoundedRect(buttonX, buttonY, buttonWidth, buttonHeight, 4,
                listening ? 0xFF7C5CFF : 0xFF24222F);
        f.drawCentered(label, buttonX + buttonWidth / 2f,
                buttonY + buttonHeight / 2f - f.getHeight() / 2f + 0.5f, 0xFFFFFFFF);
    }

    @Override
    public void mouseClicked(int mouseX, int mouseY, int button) {
        // Buttons above 1 are captured before any hover check, so they bind wherever the pointer
        // is. A left click elsewhere, or any right click, cancels listening.
        if (listening && button > 1) {
            setting.set(KeyCodes.mouse(button));
            listening = false;
            return;
        }
        if (button == 0 && isHovered(mouseX, mouseY)) listening = !listening;
        else listening = false;
    }

    @Override
    public boolean keyPressed(int key) {
        if (!listening) return false;
        if (key == 256 || key == 261 || key == 259) setting.set(-1); // unbind
        else setting.set(key);
        listening = false;
        return true;
    }
}
