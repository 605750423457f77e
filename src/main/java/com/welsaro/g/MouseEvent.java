/*
 * Carries a single mouse button number for delivery to mouse listeners.
 */
package com.welsaro.g;

/** Mouse button event. */
public class MouseEvent extends Event {

    private final int button;

    public MouseEvent(int button) {
        this.button = button;
    }

    public int getButton() {
        return button;
    }
}
