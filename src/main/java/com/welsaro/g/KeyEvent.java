package com.welsaro.g;

/**
 * Key press event: the key code and whether a GUI is open.
 */
public class KeyEvent extends Event {

    private final int keyCode;
    private final boolean inGui;

    /**
     * The code is stored as given. No conversion between key code sets happens here.
     */
    public KeyEvent(int keyCode, boolean inGui) {
        this.keyCode = keyCode;
        this.inGui = inGui;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public boolean isInGui() {
        return inGui;
    }
}
