/*
 * Holds one signed-in profile's identity and tokens: the UUID and source are fixed at
 * construction, while name, access token, expiry and refresh token can be replaced by update from
 * a newer Account. isExpired and canRefresh let callers decide whether the token needs renewing.
 */
package com.welsaro.g;

import java.util.UUID;

public class Account {
    public enum Source {MICROSOFT, LAUNCHER}

    private final UUID uuid;
    private String name;
    private String accessToken;
    private long expiresAt;
    private String refreshToken;
    private final Source source;

    public Account(UUID uuid, String name, String accessToken, long expiresAt, String refreshToken, Source source) {
        this.uuid = uuid;
        this.name = name;
        this.accessToken = accessToken;
        this.expiresAt = expiresAt;
        this.refreshToken = refreshToken;
        this.source = source;
    }

    public boolean isExpired() {
        // A missing or empty token counts as expired, and so does a positive expiry less than 60
        // seconds ahead; an expiresAt of 0 or below means no known expiry. Example: an expiry
        // 30,000 ms from now returns true.
        return accessToken == null || accessToken.isEmpty() || (expiresAt > 0 && expiresAt - System.currentTimeMillis() < 60_000);
    }

    public boolean canRefresh() {
        return refreshToken != null && !refreshToken.isEmpty();
    }

    public void update(Account other) {
        this.name = other.name;
        this.accessToken = other.accessToken;
        this.expiresAt = other.expiresAt;
        // A null refresh token in the newer data keeps the old one, so the account stays
        // refreshable.
        if (other.refreshToken != null) this.refreshToken = other.refreshToken;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public Source getSource() {
        return source;
    }
}
