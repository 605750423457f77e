package com.welsaro.g;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

/** Translates Welsaro's formatting-code text (`ColorCodes`) into chat `Component`s. */
public final class ChatText {

    private ChatText() {}

    /**
     * Parses `text` into a single `MutableComponent` carrying one `Style` per
     * formatting run. If `description` is given, it sets the font of the base
     * style that resets and colours start from.
     */
    public static MutableComponent parse(final String text, final FontDescription description) {
        final Style base = description == null ? Style.EMPTY : Style.EMPTY.withFont(description);
        // Text without visible characters yields a root with no siblings.
        final MutableComponent root = Component.empty();
        Style style = base;
        final StringBuilder run = new StringBuilder();

        for (int i = 0; i < text.length(); ) {
            final char c = text.charAt(i);
            final int len = ColorCodes.length(text, i);

            if (len > 0) {
                // Pending text is flushed before the style changes, so it keeps the style it was
                // written in.
                flush(root, run, style);
                final int shade = ColorCodes.color(text, i);
                // This reads the character after the marker, so any code ColorCodes reports must span
                // at least two characters.
                final ChatFormatting format = ChatFormatting.getByCode(Character.toLowerCase(text.charAt(i + 1)));
                if (shade == -2) {
                    style = base; // reset: back to the caller-chosen base style
                } else if (shade == -1) {
                    // Formatting codes stack on the current style.
                    if (format != null) style = style.applyFormat(format); // formatting code
                } else {
                    // A colour starts again from base, dropping any bold, italic or similar flags
                    // set earlier.
                    style = base.withColor(TextColor.fromRgb(shade));     // hex/named shade
                }
                i += len;
            } else {
                run.append(c);
                i++;
            }
        }
        // Trailing text after the last code.
        flush(root, run, style);
        return root;
    }

    /** Appends any pending `run` as a sibling of `root` styled with `style`. */
    private static void flush(final MutableComponent root, final StringBuilder run, final Style style) {
        if (run.length() > 0) {
            root.append(Component.literal(run.toString()).setStyle(style));
            run.setLength(0);
        }
    }

    /**
     * Flattens `component` into a single Welsaro formatting-code string (`ColorCodes`),
     * emitting a reset followed by each leaf's own style before its text. Only
     * colour, bold, italic, underline, strikethrough and obfuscated are kept;
     * other style properties are dropped.
     */
    public static String toLegacy(final Component component) {
        final StringBuilder out = new StringBuilder();
        component.visit((style, text) -> {
            // A reset before every leaf keeps one leaf's style from leaking into the next.
            out.append('§').append('r');
            final TextColor color = style.getColor();
            if (color != null) {
                final ChatFormatting named = legacyColor(color.getValue());
                // A named code is preferred when the RGB matches exactly; otherwise the hex form
                // is written, e.g. 0x1A2B3C becomes §#1A2B3C.
                if (named != null) out.append(named);
                else out.append('§').append('#')
                        .append(String.format("%06X", color.getValue() & 0xFFFFFF));
            }
            if (style.isBold()) out.append("§l");
            if (style.isItalic()) out.append("§o");
            if (style.isUnderlined()) out.append("§n");
            if (style.isStrikethrough()) out.append("§m");
            if (style.isObfuscated()) out.append("§k");
            out.append(text);
            return Optional.empty();
        }, Style.EMPTY);
        return out.toString();
    }

    /**
     * The `ChatFormatting` colour whose resolved RGB equals `rgb`, or null if
     * none matches exactly.
     */
    private static ChatFormatting legacyColor(final int rgb) {
        for (final char code : "0123456789abcdef".toCharArray()) {
            // Matches against ColorCodes' palette for all sixteen codes on every call; a colour
            // round-trips by name only if ColorCodes resolves it to the same RGB.
            if (ColorCodes.color("§" + code, 0) == (rgb & 0xFFFFFF)) return ChatFormatting.getByCode(code);
        }
        return null;
    }

}
