// Stand-in for Minecraft (not the real game): switches the window's text input on and off.
package net.minecraft.client;

public class TextInputManager {
    private Object focused;

    public void stopTextInput() {
        focused = null;
    }

    /** Text input is on while some screen element holds the focus. */
    public void onTextInputFocusChange(Object screen, boolean focused) {
        if (focused) {
            this.focused = screen;
        } else if (this.focused == screen) {
            this.focused = null;
        }
    }
}
