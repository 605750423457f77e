// Stand-in for Minecraft (not the real game): a chat text component.
package net.minecraft.network.chat;

import java.util.Optional;

import net.minecraft.network.chat.contents.objects.ObjectInfo;

public interface Component extends FormattedText {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null);
    }

    static MutableComponent empty() {
        return new MutableComponent("", null);
    }

    /** There is no language here, so the text is the key itself. */
    static MutableComponent translatable(String key) {
        return new MutableComponent(key, null);
    }

    /** There is no language here, so the text is the fallback. */
    static MutableComponent translatableWithFallback(String key, String fallback) {
        return new MutableComponent(fallback == null ? key : fallback, null);
    }

    /** An inline object (a sprite); it has no text of its own. */
    static MutableComponent object(ObjectInfo info) {
        return new MutableComponent("", info);
    }

    /** The plain text of all leaves, without styles. */
    default String getString() {
        StringBuilder out = new StringBuilder();
        visit((style, text) -> {
            out.append(text);
            return Optional.empty();
        }, Style.EMPTY);
        return out.toString();
    }
}
