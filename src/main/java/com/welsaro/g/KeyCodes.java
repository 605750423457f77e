/*
 * Converts key codes between the two numbering schemes through a pair of mirrored lookup maps,
 * which the static block fills once at class load. Mouse buttons share the same int space as
 * negative codes. Negative codes pass straight through both conversions unchanged. name() turns
 * any code into a short display label for UI use.
 */
package com.welsaro.g;

import java.util.HashMap;
import java.util.Map;

/**
 * Key code helpers: translates between LWJGL2 key codes and GLFW key codes
 * and resolves display names — no LWJGL native dependency, pure integers.
 */
public final class KeyCodes {

    /**
     * Marks "no key" on the GLFW side; the LWJGL2 side uses 0 for the same meaning.
     */
    public static final int NONE = -1;

    // Printable + editing
    public static final int SPACE = 32, APOSTROPHE = 39, COMMA = 44, MINUS = 45, PERIOD = 46, SLASH = 47;
    public static final int NUM_0 = 48, SEMICOLON = 59, EQUAL = 61;
    public static final int A = 65, B = 66, C = 67, N = 78, R = 82, V = 86, X = 88;
    public static final int LEFT_BRACKET = 91, BACKSLASH = 92, RIGHT_BRACKET = 93, GRAVE = 96;
    public static final int ESCAPE = 256, ENTER = 257, TAB = 258, BACKSPACE = 259, INSERT = 260,
        DELETE = 261, RIGHT = 262, LEFT = 263, DOWN = 264, UP = 265, PAGE_UP = 266, PAGE_DOWN = 267,
        HOME = 268, END = 269, CAPS_LOCK = 280, F1 = 290;
    public static final int KP_0 = 320, KP_ENTER = 335;
    public static final int LEFT_SHIFT = 340, LEFT_CONTROL = 341, LEFT_ALT = 342, LEFT_SUPER = 343,
        RIGHT_SHIFT = 344, RIGHT_CONTROL = 345, RIGHT_ALT = 346, RIGHT_SUPER = 347;

    // Mouse buttons as negative codes: -100 + button index
    public static final int MOUSE_LEFT = -100, MOUSE_RIGHT = -99, MOUSE_MIDDLE = -98;

    /**
     * Button index 0 gives -100 and button 2 gives -98, so mouse codes never collide with keyboard
     * codes.
     */
    public static int mouse(int button) {
        return MOUSE_LEFT + button;
    }

    public static boolean isMouse(int code) {
        // Accepts button indices 0 through 15 only (-100 to -85); the conversions and name()
        // instead treat every negative code as mouse.
        return code <= -85 && code >= -100;
    }

    public static int mouseButton(int code) {
        // Inverse of mouse(): -99 gives 1.
        return code - MOUSE_LEFT;
    }

    /**
     * Filled only by map(); the forward and reverse maps are updated together so they stay mirrors
     * of each other.
     */
    private static final Map<Integer, Integer> LWJGL2_TO_GLFW = new HashMap<>();
    private static final Map<Integer, Integer> GLFW_TO_LWJGL2 = new HashMap<>();
    /**
     * Only keys whose label differs from their plain character get an entry here.
     */
    private static final Map<Integer, String> NAMES = new HashMap<>();

    static {
        // Letters: LWJGL2 codes of A..Z in order
        int[] letters = {30, 48, 46, 32, 18, 33, 34, 35, 23, 36, 37, 38, 50, 49, 24, 25, 16, 19, 31, 20, 22, 47, 17, 45, 21, 44};
        // Letters get no name, so name() later shows them through the printable-character
        // fallback, e.g. GLFW 65 shows as "A".
        for (int i = 0; i < 26; i++) map(letters[i], A + i, null);
        // Top row digits (LWJGL2 KEY_1..KEY_9 are 2..10, KEY_0 is 11).
        for (int i = 1; i <= 9; i++) map(1 + i, NUM_0 + i, null);
        // Zero comes last in the LWJGL2 row but first in GLFW, so it is mapped separately from the
        // 1..9 loop.
        map(11, NUM_0, null);
        // F1-F15 (LWJGL2 59..68, 87, 88, 100..102)
        int[] fkeys = {59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 87, 88, 100, 101, 102};
        // GLFW function keys are consecutive from F1, so index i lands on 290 + i and is labelled
        // "F" + (i + 1).
        for (int i = 0; i < fkeys.length; i++) map(fkeys[i], F1 + i, "F" + (i + 1));
        // Numpad digits 0-9: LWJGL2 82, 79, 80, 81, 75, 76, 77, 71, 72, 73
        int[] numpad = {82, 79, 80, 81, 75, 76, 77, 71, 72, 73};
        // Numpad digits are consecutive in GLFW from KP_0, so index i lands on 320 + i and is
        // labelled "Num " + i.
        for (int i = 0; i < 10; i++) map(numpad[i], KP_0 + i, "Num " + i);
        // Specials
        map(1, ESCAPE, "Esc");
        map(12, MINUS, null);
        map(13, EQUAL, null);
        map(14, BACKSPACE, "Backspace");
        map(15, TAB, "Tab");
        map(26, LEFT_BRACKET, null);
        map(27, RIGHT_BRACKET, null);
        map(28, ENTER, "Enter");
        map(29, LEFT_CONTROL, "L-Ctrl");
        map(39, SEMICOLON, null);
        map(40, APOSTROPHE, null);
        map(41, GRAVE, null);
        map(42, LEFT_SHIFT, "L-Shift");
        map(43, BACKSLASH, null);
        map(51, COMMA, null);
        map(52, PERIOD, null);
        map(53, SLASH, null);
        map(54, RIGHT_SHIFT, "R-Shift");
        map(55, 332, "Num *");
        map(56, LEFT_ALT, "L-Alt");
        map(57, SPACE, "Space");
        map(58, CAPS_LOCK, "Caps Lock");
        map(69, 282, "Num Lock");
        map(70, 281, "Scroll Lock");
        map(74, 333, "Num -");
        map(78, 334, "Num +");
        map(83, 330, "Num .");
        map(156, KP_ENTER, "Num Enter");
        map(157, RIGHT_CONTROL, "R-Ctrl");
        map(181, 331, "Num /");
        map(184, RIGHT_ALT, "R-Alt");
        map(197, 284, "Pause");
        map(199, HOME, "Home");
        map(200, UP, "Up");
        map(201, PAGE_UP, "Page Up");
        map(203, LEFT, "Left");
        map(205, RIGHT, "Right");
        map(207, END, "End");
        map(208, DOWN, "Down");
        map(209, PAGE_DOWN, "Page Down");
        map(210, INSERT, "Insert");
        map(211, DELETE, "Delete");
        map(219, LEFT_SUPER, "L-Super");
        map(220, RIGHT_SUPER, "R-Super");
    }

    /**
     * A later call with an already mapped code replaces the earlier entry in that direction.
     */
    private static void map(int lwjgl2, int glfw, String name) {
        LWJGL2_TO_GLFW.put(lwjgl2, glfw);
        GLFW_TO_LWJGL2.put(glfw, lwjgl2);
        if (name != null) NAMES.put(glfw, name);
    }

    private KeyCodes() {
    }

    /** LWJGL2 code -> GLFW code (NONE when unknown or unbound). */
    public static int fromLwjgl2(int keyCode) {
        // Negatives are returned unchanged, so -1 also comes out as NONE.
        if (keyCode == 0) return NONE; // 0 means no key
        if (keyCode < 0) return keyCode; // mouse values passed through
        Integer id = LWJGL2_TO_GLFW.get(keyCode);
        return id == null ? NONE : id;
    }

    /** GLFW code -> LWJGL2 code (0 for none and unknown). */
    public static int toLwjgl2(int code) {
        // Unknown codes also map to 0, so 0 cannot tell "unbound" from "unmapped".
        if (code == NONE) return 0;
        if (code < 0) return code;
        Integer lwjgl2 = GLFW_TO_LWJGL2.get(code);
        return lwjgl2 == null ? 0 : lwjgl2;
    }

    public static String name(int code) {
        if (code == NONE) return "None";
        // Every negative code except NONE is treated as a mouse button; -96 gives button 4 and
        // shows as "Mouse 5".
        if (code < 0) {
            int button = mouseButton(code);
            switch (button) {
                case 0: return "LMB";
                case 1: return "RMB";
                case 2: return "MMB";
                default: return "Mouse " + (button + 1);
            }
        }
        String named = NAMES.get(code);
        if (named != null) return named;
        // Unnamed codes from 32 to 96 are shown as their character, e.g. 44 as ","; anything else
        // unnamed shows as "Key 300" and the like.
        if (code >= 32 && code <= 96) return String.valueOf((char) code);
        return "Key " + code;
    }
}
