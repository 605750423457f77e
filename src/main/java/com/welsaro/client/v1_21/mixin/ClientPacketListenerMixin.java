/*
 * Handles two dot-commands from outgoing chat at the head of sendChat, before vanilla handles the
 * message. All other messages, including other dot-prefixed ones, go through unchanged. ".friend"
 * sends a friend request, or shows an error notification when no name follows. ".welsaro" forwards
 * the rest of the line as a CommandPacket over the socket manager.
 */
package com.welsaro.client.v1_21.mixin;

import com.welsaro.g.Client;
import com.welsaro.g.CommandPacket;
import com.welsaro.g.Notification;

import net.minecraft.client.multiplayer.ClientPacketListener;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientPacketListener.class)
public abstract class ClientPacketListenerMixin {

    @Inject(method = "sendChat", at = @At("HEAD"), cancellable = true)
    private void welsaro$chatCommands(String message, CallbackInfo ci) {
        if (!Client.INSTANCE.isInitialized() || !message.startsWith(".")) {
            return;
        }
        // Only the prefix test is case-insensitive. The argument is cut from the original message,
        // so ".FRIEND Alex" requests "Alex".
        String lower = message.toLowerCase();
        if (lower.startsWith(".friend")) {
            ci.cancel();
            String username = message.substring(".friend".length()).trim();
            if (username.isEmpty()) {
                Client.INSTANCE.getNotificationManager().push("Friends", "Usage: .friend <username>", Notification.Kind.ERROR);
            } else {
                Client.INSTANCE.getSocialManager().sendFriendRequest(username);
            }
        } else if (lower.startsWith(".welsaro")) {
            ci.cancel();
            String command = message.substring(".welsaro".length()).trim();
            // A bare ".welsaro" sends "help".
            if (command.isEmpty()) {
                command = "help";
            }
            // For example, ".welsaro status" sends the command "status".
            Client.INSTANCE.getSocketManager().send(new CommandPacket(command));
        }
    }
}
