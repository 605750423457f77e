/*
 * Converts key and mouse codes between the game's GLFW-numbered values and SDL's native numbering,
 * and checks whether a code is held. A static initializer fills two hash maps from one list of
 * pairs through bind, so each pair is recorded in both directions when the class loads, and the
 * maps are only read afterwards. Mouse buttons skip the maps and use a fixed renumbering instead.
 * isDown brings both paths together: mouse codes go to the SDL button mask, and keyboard codes go
 * through the table to InputConstants.
 */
package com.welsaro.g;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.HashMap;
import java.util.Map;

import org.lwjgl.sdl.SDLMouse;

/**
 * Translates between GLFW-style key codes and native SDL scancodes.
 * One table serves both directions.
 */
public final class NativeKeys {
    /**
     * No scancode is bound twice, so the two maps stay exact inverses. A repeated scancode would
     * leave FROM_NATIVE holding only the last key bound to it.
     */
    private static final Map<Integer, Integer> TO_NATIVE = new HashMap<>();
    private static final Map<Integer, Integer> FROM_NATIVE = new HashMap<>();

    static {
        // letters
        bind(65, 4);
        // Letter codes run in order from 65 and scancodes from 4, so each letter maps by
        // subtracting 61: 66 becomes 5 and 90 becomes 29.
        bind(66, 5);
        bind(67, 6);
        bind(68, 7);
        bind(69, 8);
        bind(70, 9);
        bind(71, 10);
        bind(72, 11);
        bind(73, 12);
        bind(74, 13);
        bind(75, 14);
        bind(76, 15);
        bind(77, 16);
        bind(78, 17);
        bind(79, 18);
        bind(80, 19);
        bind(81, 20);
        bind(82, 21);
        bind(83, 22);
        bind(84, 23);
        bind(85, 24);
        bind(86, 25);
        bind(87, 26);
        bind(88, 27);
        bind(89, 28);
        bind(90, 29);

        // digits
        bind(48, 39);
        // The native numbering puts 0 after 9, so 49 through 57 map to 30 through 38 and 48 alone
        // takes 39.
        bind(49, 30);
        bind(50, 31);
        bind(51, 32);
        bind(52, 33);
        bind(53, 34);
        bind(54, 35);
        bind(55, 36);
        bind(56, 37);
        bind(57, 38);

        // function keys
        bind(290, 58);
        // Up to 301 each code minus 232 gives its scancode, for example 290 becomes 58.
        bind(291, 59);
        bind(292, 60);
        bind(293, 61);
        bind(294, 62);
        bind(295, 63);
        bind(296, 64);
        bind(297, 65);
        bind(298, 66);
        bind(299, 67);
        bind(300, 68);
        bind(301, 69);
        // The native range breaks after twelve keys: 301→69, then 302 resumes at 104.
        bind(302, 104);
        bind(303, 105);
        bind(304, 106);
        bind(305, 107);
        bind(306, 108);
        bind(307, 109);
        bind(308, 110);
        bind(309, 111);
        bind(310, 112);
        bind(311, 113);
        bind(312, 114);
        bind(313, 115);

        // keypad digits
        bind(320, 98);
        // Keypad 0 (320) also maps past keypad 9: 321 through 329 run 89 through 97, and 320 takes
        // 98.
        bind(321, 89);
        bind(322, 90);
        bind(323, 91);
        bind(324, 92);
        bind(325, 93);
        bind(326, 94);
        bind(327, 95);
        bind(328, 96);
        bind(329, 97);

        // punctuation
        bind(32, 44);
        // These codes follow no common offset on either side, so each pair is listed on its own
        // line; 45 maps to itself.
        bind(39, 52);
        bind(44, 54);
        bind(45, 45);
        bind(46, 55);
        bind(47, 56);
        bind(59, 51);
        bind(61, 46);
        bind(91, 47);
        bind(92, 49);
        bind(93, 48);
        bind(96, 53);

        // editing and navigation
        bind(256, 41);
        bind(257, 40);
        bind(258, 43);
        bind(259, 42);
        bind(260, 73);
        bind(261, 76);
        bind(262, 79);
        bind(263, 80);
        bind(264, 81);
        bind(265, 82);
        bind(266, 75);
        bind(267, 78);
        bind(268, 74);
        bind(269, 77);
        bind(280, 57);
        bind(281, 71);
        bind(282, 83);
        bind(283, 70);
        bind(284, 72);

        // keypad operators
        bind(330, 99);
        bind(331, 84);
        bind(332, 85);
        bind(333, 86);
        bind(334, 87);
        bind(335, 88);
        bind(336, 103);

        // modifiers
        bind(340, 225);
        // The left and right pairs are ordered differently on the two sides (340 becomes 225 but
        // 341 becomes 224), so no offset can derive them.
        bind(341, 224);
        bind(342, 226);
        bind(343, 227);
        bind(344, 229);
        bind(345, 228);
        bind(346, 230);
        bind(347, 231);
        bind(348, 101);
    }

    private NativeKeys() {
    }

    /**
     * Writes both maps in one step. Calling it again with a javaKey already in use would overwrite
     * its TO_NATIVE entry but leave the old scancode's entry in FROM_NATIVE.
     */
    private static void bind(int javaKey, int nativeScancode) {
        TO_NATIVE.put(javaKey, nativeScancode);
        FROM_NATIVE.put(nativeScancode, javaKey);
    }

    /**
     * Converts a key value to a native scancode, or
     * {@code InputConstants.UNKNOWN} when the key has no table entry.
     */
    public static int toNativeKey(int key) {
        // Misses return InputConstants.UNKNOWN's value here but -1 from fromNativeKey, so each
        // direction needs its own unknown check.
        return TO_NATIVE.getOrDefault(key, InputConstants.UNKNOWN.getValue());
    }

    /**
     * Converts a native scancode to a key value, or -1 when
     * the scancode has no table entry.
     */
    public static int fromNativeKey(int nativeScancode) {
        return FROM_NATIVE.getOrDefault(nativeScancode, -1);
    }

    /**
     * GLFW mouse buttons are zero-based; SDL's are one-based
     * (left=1, middle=2, right=3).
     */
    public static int toNativeMouse(int glfwButton) {
        // Buttons 1 and 2 do not follow the plain +1 shift: GLFW 1 (right) becomes 3 and GLFW 2
        // (middle) stays 2. Higher buttons shift by one, so 3 becomes 4.
        return switch (glfwButton) {
            case 0 -> 1;
            case 1 -> 3;
            case 2 -> 2;
            // Any other value shifts up by one, including negatives, so -1 becomes 0.
            default -> glfwButton + 1;
        };
    }

    /**
     * Exact inverse of toNativeMouse for every button from 0 up. Native 0 yields -1.
     */
    public static int fromNativeMouse(int sdlButton) {
        // The three renumbered native buttons are checked first; anything else shifts down by one,
        // so native 5 returns 4.
        if (sdlButton == 1) {
            return 0;
        }
        if (sdlButton == 3) {
            return 1;
        }
        if (sdlButton == 2) {
            return 2;
        }
        return sdlButton - 1;
    }

    /**
     * Whether a key or mouse button is currently held, queried
     * directly against the device.
     */
    public static boolean isDown(int key) {
        // Mouse codes are tested against the live button mask; keyboard codes go through the
        // scancode table.
        if (KeyCodes.isMouse(key)) {
            // The button is renumbered with toNativeMouse before the mask test; for example,
            // button 1 becomes native 3 and is tested with mask value 4.
            int button = toNativeMouse(KeyCodes.mouseButton(key));
            // Bit n-1 of the mask holds native button n, so left (1) tests bit 0. The null
            // arguments skip the cursor position output.
            return (SDLMouse.SDL_GetMouseState(null, null) & (1 << (button - 1))) != 0;
        }
        // A key with no table entry reads as not held; the device is never queried for it.
        Integer nativeKey = TO_NATIVE.get(key);
        // The null check comes first so a missing entry is never unboxed; a found scancode goes
        // straight to InputConstants.isKeyDown.
        return nativeKey != null && InputConstants.isKeyDown(nativeKey);
    }
}
