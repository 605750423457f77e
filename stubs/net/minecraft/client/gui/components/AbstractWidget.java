// Stand-in for Minecraft (not the real game): base of buttons, sliders and other widgets.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A rectangle with a message; it is hovered while the last frame's mouse was inside it. */
public abstract class AbstractWidget {
    public boolean active = true;

    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected Component message;
    protected boolean isHovered;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isHoveredOrFocused() {
        // Focus is ignored, unlike Minecraft, which also counts a widget that holds the keyboard
        // focus.
        return isHovered;
    }

    public final void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        isHovered = isMouseOver(mouseX, mouseY);
        extractWidgetRenderState(graphics, mouseX, mouseY, partialTick);
    }

    protected abstract void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick);

    /** A left click (SDL button 1) inside an active widget is its click. */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!active || event.buttonInfo().button() != 1 || !isMouseOver(event.x(), event.y())) return false;
        // No click sound plays, unlike Minecraft, which plays the button sound before onClick.
        onClick(event, doubleClick);
        return true;
    }

    public void onClick(MouseButtonEvent event, boolean doubleClick) {
    }

    private boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }
}
