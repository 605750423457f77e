// Stand-in for Minecraft (not the real game): the play connection; what would go to the server is kept in a list.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();
    private final List<String> sent = new ArrayList<>();

    public synchronized void sendChat(String message) {
        sent.add(message);
    }

    /** The command without its slash. */
    public synchronized void sendCommand(String command) {
        sent.add("/" + command);
    }

    /** Host side: the chat lines and commands (with their slash) sent so far, in order. */
    public synchronized List<String> sent() {
        return Collections.unmodifiableList(new ArrayList<>(sent));
    }

    /** The tab-list entry of a player, or null. */
    public synchronized PlayerInfo getPlayerInfo(UUID uuid) {
        return playerInfoMap.get(uuid);
    }

    /** Host side: a player the server listed. */
    public synchronized void addPlayerInfo(PlayerInfo info) {
        playerInfoMap.put(info.getProfile().id(), info);
    }
}
