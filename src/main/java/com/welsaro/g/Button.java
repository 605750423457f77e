/*
 * Draws a clickable button through ButtonRenderer using its style, hover and enabled state, and
 * runs the callback on a left click inside its bounds. The icon and style setters return the
 * button, so they can be chained after construction.
 */
package com.welsaro.g;

public class Button extends Widget {

    private final Runnable onClick;
    private String text;
    private char icon;
    private ButtonRenderer.Style style = ButtonRenderer.Style.DEFAULT;

    public Button(float x, float y, float width, float height, String text, Runnable onClick) {
        super(x, y, width, height);
        this.text = text;
        this.onClick = onClick;
    }

    public Button icon(char icon) { this.icon = icon; return this; }
    public Button style(ButtonRenderer.Style style) { this.style = style; return this; }
    public void setText(String text) { this.text = text; }

    @Override
    public void render(int mouseX, int mouseY) {
        if (!visible) return;
        boolean hot = isHovered(mouseX, mouseY);
        ButtonRenderer.drawBackground(this, x, y, width, height, style, hot, enabled);
        ButtonRenderer.drawLabel(this, text, icon, x, y, width, height, style, enabled);
    }

    @Override
    public boolean mouseClicked(int mouseX, int mouseY, int button) {
        // Only button 0 counts. A disabled or hidden button never consumes a click, because
        // isHovered is false while invisible.
        if (button == 0 && enabled && isHovered(mouseX, mouseY)) {
            Screen.playClick();
            if (onClick != null) onClick.run();
            return true;
        }
        return false;
    }
}
