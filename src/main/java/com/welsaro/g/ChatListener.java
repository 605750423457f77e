/*
 * Hooks Fabric's client message events so incoming chat is first posted as a ChatEvent. Listeners
 * can then cancel a message or give it a prefix. ALLOW_GAME posts the event and stores the
 * approved message and its prefix in two static fields. MODIFY_GAME runs after it for the same
 * message and prepends that prefix once. Player chat goes through ALLOW_CHAT and can only be
 * cancelled.
 */
package com.welsaro.g;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public final class ChatListener {
    /**
     * Holds at most one pending message; ALLOW_GAME sets it and MODIFY_GAME consumes it.
     */
    private static Component lastMessage;
    private static String lastPrefix;

    private ChatListener() {
    }

    public static void register() {
        // Cleared first so a message that ends up not prefixed can never match a later MODIFY_GAME
        // call. Action-bar overlays and messages before initialization pass through untouched.
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> {
            lastMessage = null;
            if (overlay || !Client.INSTANCE.isInitialized()) {
                return true;
            }
            // Listeners see the message as plain text with formatting codes stripped.
            ChatEvent event = Client.post(new ChatEvent(plain(message)));
            if (event.isCancelled()) {
                return false;
            }
            lastMessage = message;
            // May be null, in which case MODIFY_GAME leaves the message unchanged.
            lastPrefix = event.getPrefix();
            return true;
        });

        ClientReceiveMessageEvents.MODIFY_GAME.register((message, overlay) -> {
            // Identity check: only the exact instance approved above gets the prefix, and clearing
            // it applies the prefix once.
            if (message == lastMessage && lastPrefix != null) {
                lastMessage = null;
                // The parsed prefix comes first and the original message is appended after it.
                return ChatText.parse(lastPrefix, null).append(message);
            }
            return message;
        });

        // Player chat can be cancelled by the same event but never receives a prefix.
        ClientReceiveMessageEvents.ALLOW_CHAT.register((message, signed, sender, params, timestamp) ->
                !Client.INSTANCE.isInitialized() || !Client.post(new ChatEvent(plain(message))).isCancelled());
    }

    private static String plain(Component component) {
        String raw = ChatFormatting.stripFormatting(component.getString());
        // Falls back to an empty string, so ChatEvent never receives null text.
        return raw == null ? "" : raw;
    }
}
