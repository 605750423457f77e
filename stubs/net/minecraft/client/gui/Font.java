// Stand-in for Minecraft (not the real game): the game's font, measuring text by the default glyph advances.
package net.minecraft.client.gui;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

/** Glyphs advance 6 px except the narrow and wide ones below; bold adds 1 px per glyph. */
public class Font {
    public int width(Component text) {
        int[] width = {0};
        text.visit((style, run) -> {
            int extra = style.isBold() ? 1 : 0;
            for (int i = 0; i < run.length(); ) {
                int codePoint = run.codePointAt(i);
                // Advances come from this fixed table, unlike Minecraft, which reads them from the
                // loaded font resources, so any character missing from the table counts as 6.
                width[0] += advance(codePoint) + extra;
                i += Character.charCount(codePoint);
            }
            return Optional.empty();
        }, Style.EMPTY);
        return width[0];
    }

    private static int advance(int codePoint) {
        switch (codePoint) {
            case '!': case '\'': case ',': case '.': case ':': case ';': case 'i': case '|':
                return 2;
            case '`': case 'l':
                return 3;
            case ' ': case '"': case '(': case ')': case '*': case 'I': case '[': case ']': case 't': case '{': case '}':
                return 4;
            case '<': case '>': case 'f': case 'k':
                return 5;
            case '@': case '~':
                return 7;
            default:
                return 6;
        }
    }
}
