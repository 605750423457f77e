// Stand-in for Minecraft (not the real game): a tab-list entry.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

public class PlayerInfo {
    private final GameProfile profile;
    private int latency;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile getProfile() {
        return profile;
    }

    /** Ping in milliseconds, as the server reports it. */
    public int getLatency() {
        // This is always 0 here because nothing sets latency, while the game updates it from the
        // server's player-info updates.
        return latency;
    }

}
