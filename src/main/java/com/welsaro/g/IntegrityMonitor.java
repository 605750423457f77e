/*
 * Receives the server's integrity messages and cuts the connection when they call for it. onRules
 * turns the pushed list into a lower-cased set, compares every loaded mod id with it and passes
 * any matches to block. onBlock passes the server's message straight to block. block logs,
 * disconnects, schedules the social cleanup on the main thread and shows the reason the first
 * time.
 */
package com.welsaro.g;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The integrity monitor: keeps this client off the Welsaro server while a mod the server forbids
 * is loaded, or once the server orders a block.
 *
 * <p>"integrity_rules" {@code {"mods": ["modid", ...]}} names the Fabric mod ids the server
 * forbids. Each push replaces the list and checks {@link Platform#loadedMods()} against it at once
 * (ids match without regard to case). "integrity_block" {@code {"message": "..."}} is the server's
 * own verdict. Either one blocks: the socket connection is closed for the rest of the game session
 * (SocketManager.disconnect, after which nothing reconnects, account switches included), so no
 * packet, sign-in or feature that needs the server gets through, and the reason is shown once.
 */
public final class IntegrityMonitor {

    /**
     * Set on the first block and never cleared. It only limits the notification, because the
     * disconnect and cleanup run on every call.
     */
    private boolean blocked;

    public void onRules(JsonObject data) {
        // A missing or non-array mods field leaves this set empty, so nothing matches. No rules
        // push ever lifts a block already made.
        Set<String> forbidden = new HashSet<>();
        if (data.has("mods") && data.get("mods").isJsonArray()) {
            for (JsonElement id : data.getAsJsonArray("mods")) {
                forbidden.add(id.getAsString().toLowerCase(Locale.ROOT));
            }
        }
        List<String> found = new ArrayList<>();
        for (String mod : Client.platform().loadedMods()) {
            if (forbidden.contains(mod.toLowerCase(Locale.ROOT))) {
                // The id keeps the loader's own case, so a rule listing FooMod matches a loaded
                // foomod and the message names foomod.
                found.add(mod);
            }
        }
        if (!found.isEmpty()) {
            block("Remove these mods to use Welsaro online: " + String.join(", ", found));
        }
    }

    public void onBlock(JsonObject data) {
        block(Packet.getString(data, "message", "This client was blocked by Welsaro's integrity check."));
    }

    private void block(String reason) {
        Client.LOGGER.warn("Integrity check failed: {}", reason);
        Client.INSTANCE.getSocketManager().disconnect();
        // disconnect() ignores the close that follows, so the cleanup a dropped connection runs is run here.
        Client.platform().runOnMainThread(() -> Client.INSTANCE.getSocialManager().onDisconnected());
        // Shown once; later rules or orders only repeat the block.
        if (!blocked) {
            blocked = true;
            Client.INSTANCE.getNotificationManager().push("Welsaro", reason, Notification.Kind.ERROR);
        }
    }
}
