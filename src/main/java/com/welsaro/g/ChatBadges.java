package com.welsaro.g;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.objects.AtlasSprite;
import net.minecraft.resources.Identifier;

/**
 * Welsaro badge prefixes for chat lines: a {@code welsaro:badge/} sprite from
 * the GUI atlas followed by a space.
 */
public final class ChatBadges {

    /**
     * The sprites live in the vanilla GUI atlas, even though their ids use the welsaro namespace.
     */
    private static final Identifier GUI_ATLAS =
            Identifier.withDefaultNamespace("gui");

    private ChatBadges() {
    }

    /** Cached badge-plus-space components per badge key. */
    private static final Map<String, Component> LOGOS =
            new ConcurrentHashMap<>();

    /**
     * Badge + space for {@code key}, wrapped in a fresh component per call so
     * callers never mutate the cached one.
     */
    public static MutableComponent prefix(String key) {
        // Built once per key and never evicted, so the cache grows with each distinct key. The key
        // becomes the sprite path welsaro:badge/<key>.
        Component logo = LOGOS.computeIfAbsent(key, k -> Component.empty()
                .append(Component.object(new AtlasSprite(GUI_ATLAS,
                        Identifier.fromNamespaceAndPath("welsaro",
                                "badge/" + k))))
                .append(" "));
        return Component.empty().append(logo);
    }

}
