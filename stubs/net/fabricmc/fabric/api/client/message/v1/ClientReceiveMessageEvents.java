// Stand-in for Fabric API (not the real library): events for chat and game messages the client receives.
package net.fabricmc.fabric.api.client.message.v1;

import com.mojang.authlib.GameProfile;

import java.time.Instant;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;

public final class ClientReceiveMessageEvents {
    private ClientReceiveMessageEvents() {
    }

    /** A game message is shown only if every listener allows it. */
    public static final Event<AllowGame> ALLOW_GAME = EventFactory.createArrayBacked(AllowGame.class,
            callbacks -> (message, overlay) -> {
                for (AllowGame callback : callbacks) {
                    if (!callback.allowReceiveGameMessage(message, overlay)) return false;
                }
                return true;
            });

    /** Each listener gets the message the previous one returned. */
    public static final Event<ModifyGame> MODIFY_GAME = EventFactory.createArrayBacked(ModifyGame.class,
            callbacks -> (message, overlay) -> {
                for (ModifyGame callback : callbacks) message = callback.modifyReceivedGameMessage(message, overlay);
                return message;
            });

    /** A player chat message is shown only if every listener allows it. */
    public static final Event<AllowChat> ALLOW_CHAT = EventFactory.createArrayBacked(AllowChat.class,
            callbacks -> (message, signed, sender, params, timestamp) -> {
                for (AllowChat callback : callbacks) {
                    if (!callback.allowReceiveChatMessage(message, signed, sender, params, timestamp)) return false;
                }
                return true;
            });

    @FunctionalInterface
    public interface AllowGame {
        boolean allowReceiveGameMessage(Component message, boolean overlay);
    }

    @FunctionalInterface
    public interface ModifyGame {
        Component modifyReceivedGameMessage(Component message, boolean overlay);
    }

    @FunctionalInterface
    public interface AllowChat {
        boolean allowReceiveChatMessage(Component message, PlayerChatMessage signedMessage, GameProfile sender,
                ChatType.Bound params, Instant receptionTimestamp);
    }
}
