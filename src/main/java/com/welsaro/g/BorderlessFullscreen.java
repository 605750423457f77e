package com.welsaro.g;

/**
 * Borderless fullscreen toggle; the module has no handlers of its own.
 */
public class BorderlessFullscreen extends Module {

    public BorderlessFullscreen() {
        super("Borderless Fullscreen", "Fullscreen without the alt-tab delay", Category.MISC);
        setIcon('\uea89');
        // Marks this module as on by default.
        setDefaultEnabled(true);
    }
}
