/*
 * Recognizes section-sign (§) formatting codes in strings, maps them to RGB colors, and removes
 * them. length() decides whether a code starts at an index and how long it is, and both color()
 * and strip() rely on it, so all three agree on where a code ends. Hex forms are checked digit by
 * digit before they are accepted, and a malformed one still counts as a two-char code.
 */
package com.welsaro.g;

public final class ColorCodes {

    /**
     * Sixteen 24-bit RGB values with no alpha byte, indexed by the code characters 0-9 then a-f as
     * looked up in color().
     */
    private static final int[] COLORS = {
            0x000000, 0x0000AA, 0x00AA00, 0x00AAAA,
            0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
            0x555555, 0x5555FF, 0x55FF55, 0x55FFFF,
            0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF
    };

    /**
     * Both sentinels are negative, so neither can be mistaken for an RGB result, which is always
     * in 0..0xFFFFFF.
     */
    public static final int NOT_A_COLOR = -1;
    public static final int RESET = -2;

    private ColorCodes() {
    }

    /** Length of the formatting code at {@code i}: "§#RRGGBB", "§x§R§R§G§G§B§B", a two-char code, or 0. */
    public static int length(String text, int i) {
        // A § at the very end of the text returns 0, so it is treated as a plain character; i
        // itself must already be a valid index.
        if (text.charAt(i) != '\u00A7' || i + 1 >= text.length()) return 0;
        char next = Character.toLowerCase(text.charAt(i + 1));
        // The i + 8 bound guarantees the six digits at i+2..i+7 exist before isHex reads them.
        if (next == '#' && i + 8 <= text.length() && isHex(text, i + 2, 6, 1)) {
            return 8;
        }
        if (next == 'x' && i + 14 <= text.length() && isSpigotHex(text, i)) {
            return 14;
        }
        // Any other char after §, including '#' or 'x' with bad digits, gives a two-char code; for
        // example "§#12zz56" yields 2.
        return 2;
    }

    /**
     * Reads text.charAt(i + 1) unconditionally, so callers pass an index where length() is
     * positive; hex codes return their parsed RGB, §r returns RESET, and an unknown letter returns
     * NOT_A_COLOR.
     */
    public static int color(String text, int i) {
        char code = Character.toLowerCase(text.charAt(i + 1));
        int length = length(text, i);
        if (length == 8) {
            return Integer.parseInt(text.substring(i + 2, i + 8), 16);
        }
        if (length == 14) {
            StringBuilder hex = new StringBuilder(6);
            for (int j = 0; j < 6; j++) {
                // Takes the digit after each of the six § signs (offsets 3, 5, ..., 13), so
                // "§x§f§f§0§0§0§0" becomes "ff0000", which is 0xFF0000.
                hex.append(text.charAt(i + 3 + j * 2));
            }
            return Integer.parseInt(hex.toString(), 16);
        }
        // The code char is lowercased first, so §R resets as well.
        if (code == 'r') return RESET;
        int index = "0123456789abcdef".indexOf(code);
        return index >= 0 ? COLORS[index] : NOT_A_COLOR;
    }

    public static String strip(String text) {
        // Text without any § is returned as the same instance, and null passes through.
        if (text == null || text.indexOf('\u00A7') < 0) return text;
        StringBuilder out = new StringBuilder(text.length());
        // Jumps over the whole code, so none of its chars are copied; a lone trailing § has length
        // 0 and is kept.
        for (int i = 0; i < text.length(); ) {
            int length = length(text, i);
            if (length > 0) {
                i += length;
            } else {
                out.append(text.charAt(i++));
            }
        }
        return out.toString();
    }

    /**
     * Requires § at i+2, i+4, ..., i+12, then hex digits at the odd offsets i+3..i+13 in between.
     */
    private static boolean isSpigotHex(String text, int i) {
        for (int j = 0; j < 6; j++) {
            if (text.charAt(i + 2 + j * 2) != '\u00A7') return false;
        }
        return isHex(text, i + 3, 6, 2);
    }

    /**
     * The step lets one check serve both the contiguous form (step 1) and the interleaved form
     * (step 2); Character.digit accepts upper- and lower-case digits.
     */
    private static boolean isHex(String text, int from, int count, int step) {
        for (int j = 0; j < count; j++) {
            char c = text.charAt(from + j * step);
            if (Character.digit(c, 16) < 0) return false;
        }
        return true;
    }
}
