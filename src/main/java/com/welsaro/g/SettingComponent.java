/*
 * Base for one row of a settings list. It holds the setting and the bounds given by setBounds,
 * draws the row background and the setting's name, and gives default input handlers that
 * subclasses override to add a control drawn over the row. create() picks the subclass from the
 * setting's runtime type.
 */
package com.welsaro.g;

public abstract class SettingComponent<S extends Setting<?>> {


    public static final int ROW_HEIGHT = 26;
    /**
     * Static, so it switches every row at once between the flat style and the card style.
     */
    public static boolean flat;

    public final S setting;
    public float x;
    public float y;
    public float width;

    public SettingComponent(S setting) {
        this.setting = setting;
    }

    /**
     * Types are tested in the order below, and a setting of any other type throws instead of
     * returning null.
     */
    public static SettingComponent<?> create(Setting<?> setting) {
        if (setting instanceof BooleanSetting) return new ToggleSetting((BooleanSetting) setting);
        if (setting instanceof NumberSetting) return new SliderComponent((NumberSetting) setting);
        if (setting instanceof ModeSetting) return new CycleSetting((ModeSetting) setting);
        if (setting instanceof ColorSetting) return new HueSliderSetting((ColorSetting) setting);
        if (setting instanceof KeySetting) return new KeybindSetting((KeySetting) setting);
        if (setting instanceof ButtonSetting) return new ButtonComponent((ButtonSetting) setting);
        if (setting instanceof TextSetting) return new TextFieldComponent((TextSetting) setting);
        throw new IllegalArgumentException("No component for setting type "
                + setting.getClass().getSimpleName());
    }

    public void setBounds(float x, float y, float width) {
        this.x = x;
        this.y = y;
        this.width = width;
    }

    public float getHeight() {
        return ROW_HEIGHT;
    }

    public S getSetting() {
        return setting;
    }

    /**
     * The background is drawn 3 px shorter than the row to leave a gap, and the name is centred at
     * y + 11.5, half of ROW_HEIGHT - 3 (23 / 2); subclasses call this first and then draw their
     * control on top.
     */
    public void render(int mouseX, int mouseY) {
        boolean hovered = Draw.isHovered(mouseX, mouseY, x, y, width, getHeight());
        if (flat) {
            if (hovered) {
                Draw.drawRoundedRect(x, y, width, getHeight() - 3F, 4F, 0x0CFFFFFF);
            }
            Fonts.medium(8F).drawVCentered(setting.getName(), x + 4F, y + 11.5F, Theme.TEXT_SECONDARY);
        } else {
            Draw.drawRoundedRect(x, y, width, getHeight() - 3F, 4F,
                    Colors.interpolate(Theme.CARD, Theme.CARD_HOVER, hovered ? 1F : 0F));
            Fonts.medium(8.5F).drawVCentered(setting.getName(), x + 10F, y + 11.5F, -1);
        }
    }

    public void mouseClicked(int mouseX, int mouseY, int button) {
    }

    public void mouseReleased(int mouseX, int mouseY, int button) {
    }

    /**
     * Returning false reports the key as not handled; text input follows the same rule.
     */
    public boolean keyPressed(int keyCode) {
        return false;
    }

    public boolean charTyped(char chr) {
        return false;
    }

    /**
     * Leaves out the bottom 2 px of the row, while the hover shading in render() tests the full
     * height.
     */
    public boolean isHovered(int mouseX, int mouseY) {
        return Draw.isHovered(mouseX, mouseY, x, y, width, getHeight() - 2F);
    }
}
