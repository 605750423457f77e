package com.welsaro.g;

/**
 * Registers the client's default key bindings.
 */
public final class KeyBindings {

    private final KeyBind modMenu;
    private final KeyBind emoteWheel;
    private final KeyBind zoom;
    private final KeyBind freelook;
    private final KeyBind console;

    /**
     * The default codes equal the GLFW constants in KeyCodes: RIGHT_SHIFT, B, C, LEFT_ALT and
     * GRAVE. An LWJGL2 code here would name a different key in KeyCodes.name.
     */
    public KeyBindings(Platform settings) {
        modMenu = settings.registerKey("Open Mod Menu", 344); // right shift
        emoteWheel = settings.registerKey("Emote Wheel", 66); // B
        zoom = settings.registerKey("Zoom", 67);              // C
        freelook = settings.registerKey("Freelook", 342);     // left alt
        console = settings.registerKey("Open Console (owners)", 96); // grave
    }

    /** Default Right Shift: opens the mod menu. */
    public KeyBind getModMenu() {
        return modMenu;
    }

    /** Default B: the emote wheel. */
    public KeyBind getEmoteWheel() {
        return emoteWheel;
    }

    /** Default C: zoom. */
    public KeyBind getZoom() {
        return zoom;
    }

    /** Default Left Alt: freelook. */
    public KeyBind getFreelook() {
        return freelook;
    }

    /** Default Grave (`): the console for owners. */
    public KeyBind getConsole() {
        return console;
    }
}
