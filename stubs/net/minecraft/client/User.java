// Stand-in for Minecraft (not the real game): the signed-in session.
package net.minecraft.client;

import java.util.Optional;
import java.util.UUID;

public class User {
    private final String name;
    private final UUID uuid;
    private final String accessToken;
    /**
     * Both Optionals are stored but never read here, unlike Minecraft's User, which exposes them
     * through getXuid and getClientId.
     */
    private final Optional<String> xuid;
    private final Optional<String> clientId;

    public User(String name, UUID uuid, String accessToken, Optional<String> xuid, Optional<String> clientId) {
        this.name = name;
        this.uuid = uuid;
        this.accessToken = accessToken;
        this.xuid = xuid;
        this.clientId = clientId;
    }

    public String getName() {
        return name;
    }

    public UUID getProfileId() {
        return uuid;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
