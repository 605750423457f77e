/*
 * Immutable value holding the three session fields. MinecraftPlatform.session builds one from the
 * game's current user, and setSession turns one back into a user. Nothing is checked, so null
 * fields pass straight through.
 */
package com.welsaro.g;

import java.util.UUID;

/** The session the game is logged in with: player name, profile UUID and access token. */
public final class GameSession {

    private final String name;
    private final UUID uuid;
    private final String accessToken;

    public GameSession(String name, UUID uuid, String accessToken) {
        this.name = name;
        this.uuid = uuid;
        this.accessToken = accessToken;
    }

    public String getName() {
        return name;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
