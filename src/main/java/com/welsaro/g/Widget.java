package com.welsaro.g;

/**
 * A GUI element for menus. Module settings use the
 * separate {@link SettingComponent} hierarchy.
 */
public abstract class Widget {

    public float x, y, width, height;
    public boolean visible = true;
    public boolean enabled = true;

    public Widget(float x, float y, float width, float height) {
        this.x = x; this.y = y; this.width = width; this.height = height;
    }

    public abstract void render(int mouseX, int mouseY);

    /** Called on every tick. */
    public void tick() {}

    /** @return true if the click was consumed. */
    public boolean mouseClicked(int mouseX, int mouseY, int button) { return false; }

    public void mouseReleased(int mouseX, int mouseY, int button) {}

    /** Keyboard input. */
    public boolean keyPressed(int key) { return false; }

    public boolean charTyped(char character) { return false; }

    /**
     * Right and bottom edges are exclusive, and a hidden widget is never hovered.
     */
    public boolean isHovered(int mouseX, int mouseY) {
        return visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }
}
