// Stand-in for Minecraft (not the real game): text that can be walked leaf by leaf with styles.
package net.minecraft.network.chat;

import java.util.Optional;

public interface FormattedText {
    /** Calls the consumer for every non-empty leaf, in order, with its resolved style; stops at the first present result. */
    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style base);

    @FunctionalInterface
    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }
}
