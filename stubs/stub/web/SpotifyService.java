// Stand-in for Spotify: accounts.spotify.com (authorize, token), the Web API player (api.spotify.com/v1/me/player) and cover art (i.scdn.co).
package stub.web;

import static stub.web.WebServices.arr;
import static stub.web.WebServices.obj;
import static stub.web.WebServices.token;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * One listener's account: Authorization Code with PKCE (the code is granted as soon as the
 * authorize page is visited), rotating refresh tokens, and a player over a short queue whose
 * progress runs on the clock while playing. Player commands need Premium: the account is a free
 * one, whose playback can be read but not controlled, until a test's own call makes it Premium.
 */
final class SpotifyService {

    /** The queue: id, title, artist, album, duration in ms. */
    private static final String[][] QUEUE = {
            {"1mVwmvZ3XYtQkLrJuD0nPa", "Midnight Drive", "The Lanterns", "City Lights", "201000"},
            {"5qKcBvR8wTzHnYeLp2UdFs", "Paper Boats", "Juniper Lane", "Tides", "185000"},
            {"3hXoNfGq9aMwZcVbTk7RyE", "Static Bloom", "Neon Harbor", "Afterglow", "242000"}};

    private record Code(String clientId, String redirectUri, String challenge, String scope, long expiresAt) {}

    private record Session(String clientId, String scope) {}

    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, Long> accessTokens = new HashMap<>();
    private final Map<String, Session> refreshTokens = new HashMap<>();
    private boolean premium;

    // Player: the queue position, and the progress measured at {@code since}.
    private int index;
    private boolean playing = true;
    private long progressMs;
    private long since = System.currentTimeMillis();

    synchronized boolean handle(WebServices.Call c) throws IOException {
        switch (c.host) {
            case "accounts.spotify.com":
                // Only GET /authorize and POST /api/token are answered on this host. Any other
                // accounts page returns false and ends as the dispatcher's 404, while the real
                // accounts host serves more than these two endpoints.
                return c.is("GET", "/authorize") ? authorize(c) : c.is("POST", "/api/token") && exchange(c);
            case "api.spotify.com":
                return c.path.startsWith("/v1/me/player") && player(c);
            case "i.scdn.co":
                return c.method.equals("GET") && c.path.startsWith("/image/") && cover(c);
            default:
                return false;
        }
    }

    // --- accounts -------------------------------------------------------------------------

    private boolean authorize(WebServices.Call c) throws IOException {
        String clientId = c.query.get("client_id");
        String redirect = c.query.get("redirect_uri");
        if (clientId == null || clientId.isEmpty() || redirect == null || redirect.isEmpty()) {
            c.html(400, "INVALID_CLIENT: Invalid client or redirect URI");
            return true;
        }
        String result;
        if (!"code".equals(c.query.get("response_type")) || !"S256".equals(c.query.get("code_challenge_method"))
                || c.query.get("code_challenge") == null) {
            result = "error=invalid_request";
        } else {
            String code = token();
            codes.put(code, new Code(clientId, redirect, c.query.get("code_challenge"), c.query.getOrDefault("scope", ""),
                    System.currentTimeMillis() + 600_000));
            result = "code=" + code;
        }
        String state = c.query.get("state");
        c.redirect(redirect + (redirect.contains("?") ? "&" : "?") + result
                + (state == null ? "" : "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8)));
        return true;
    }

    private boolean exchange(WebServices.Call c) throws IOException {
        Map<String, String> form = c.form();
        String clientId = form.getOrDefault("client_id", "");
        Session session;
        if ("authorization_code".equals(form.get("grant_type"))) {
            Code code = codes.remove(form.getOrDefault("code", ""));
            if (code == null || System.currentTimeMillis() > code.expiresAt() || !code.clientId().equals(clientId)
                    || !code.redirectUri().equals(form.get("redirect_uri"))
                    || !code.challenge().equals(challenge(form.getOrDefault("code_verifier", "")))) {
                c.json(400, obj("error", "invalid_grant", "error_description", "Invalid authorization code"));
                return true;
            }
            session = new Session(clientId, code.scope());
        } else if ("refresh_token".equals(form.get("grant_type"))) {
            session = refreshTokens.get(form.getOrDefault("refresh_token", ""));
            if (session == null || !session.clientId().equals(clientId)) {
                c.json(400, obj("error", "invalid_grant", "error_description", "Invalid refresh token"));
                return true;
            }
            refreshTokens.remove(form.get("refresh_token"));
        } else {
            c.json(400, obj("error", "unsupported_grant_type", "error_description", "grant_type must be authorization_code or refresh_token"));
            return true;
        }
        String access = token();
        String refresh = token();
        accessTokens.put(access, System.currentTimeMillis() + 3600_000);
        refreshTokens.put(refresh, session);
        c.json(200, obj("access_token", access, "token_type", "Bearer", "scope", session.scope(), "expires_in", 3600,
                "refresh_token", refresh));
        return true;
    }

    private static String challenge(String verifier) {
        try {
            return Base64.getUrlEncoder().withoutPadding().encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // --- player -----------------------------------------------------------------------------

    private boolean player(WebServices.Call c) throws IOException {
        // Only the token's existence and lifetime are checked and the granted scope is never
        // consulted. The Web API refuses a call whose token lacks the scope it needs, such as
        // user-modify-playback-state for the commands below.
        Long expires = accessTokens.get(c.bearer());
        if (expires == null || System.currentTimeMillis() > expires) {
            c.json(401, obj("error", obj("status", 401, "message", expires == null ? "Invalid access token" : "The access token expired")));
            return true;
        }
        if (c.is("GET", "/v1/me/player/currently-playing")) {
            // Always 200 with a track, because the queue never empties. The Web API answers 204
            // with no body when nothing is playing.
            c.json(200, currentlyPlaying());
            return true;
        }
        boolean command = c.is("PUT", "/v1/me/player/play") || c.is("PUT", "/v1/me/player/pause")
                || c.is("POST", "/v1/me/player/next") || c.is("POST", "/v1/me/player/previous");
        // Only these four commands exist here. Other player endpoints, such as GET /v1/me/player,
        // seek, volume or shuffle, give false and end as the dispatcher's 404, unlike the Web API,
        // which serves them.
        if (!command) {
            return false;
        }
        if (!premium) {
            c.json(403, obj("error", obj("status", 403, "message", "Player command failed: Premium required", "reason", "PREMIUM_REQUIRED")));
            return true;
        }
        // Request bodies and query parameters such as device_id, uris, context_uri or position_ms
        // are ignored, so play always resumes the current queue track. The Web API uses them to
        // pick a device and what to play.
        settle();
        switch (c.path) {
            case "/v1/me/player/play" -> playing = true;
            case "/v1/me/player/pause" -> playing = false;
            case "/v1/me/player/next" -> skip(1);
            default -> skip(QUEUE.length - 1);
        }
        c.empty(204);
        return true;
    }

    /** Moves the clock's progress into progressMs, going on to the next track when one ends. */
    private void settle() {
        long now = System.currentTimeMillis();
        if (playing) {
            progressMs += now - since;
            while (progressMs >= duration(index)) {
                progressMs -= duration(index);
                index = (index + 1) % QUEUE.length;
            }
        }
        since = now;
    }

    private void skip(int by) {
        index = (index + by) % QUEUE.length;
        playing = true;
        progressMs = 0;
    }

    private static long duration(int i) {
        return Long.parseLong(QUEUE[i][4]);
    }

    synchronized JsonObject currentlyPlaying() {
        settle();
        String[] track = QUEUE[index];
        String cover = "https://i.scdn.co/image/" + track[0] + "-";
        return obj("timestamp", since, "context", null, "progress_ms", progressMs, "is_playing", playing,
                "currently_playing_type", "track", "item", obj("id", track[0], "type", "track", "uri", "spotify:track:" + track[0],
                        "name", track[1], "duration_ms", duration(index), "artists", arr(obj("name", track[2], "type", "artist")),
                        "album", obj("name", track[3], "images", arr(
                                obj("url", cover + 640, "width", 640, "height", 640),
                                obj("url", cover + 300, "width", 300, "height", 300),
                                obj("url", cover + 64, "width", 64, "height", 64)))));
    }

    synchronized void setPremium(boolean value) {
        premium = value;
    }

    /** Album art: a square of the size the address ends with, coloured after the track. */
    private boolean cover(WebServices.Call c) throws IOException {
        String name = c.path.substring(7);
        int dash = name.lastIndexOf('-');
        int size;
        try {
            size = Math.max(1, Math.min(640, Integer.parseInt(name.substring(dash + 1))));
        } catch (NumberFormatException e) {
            return false;
        }
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(name.substring(0, Math.max(0, dash)).hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, size, size);
        g.setColor(Color.WHITE);
        g.fillOval(size / 4, size / 4, size / 2, size / 2);
        g.dispose();
        c.send(200, "image/png", WebServices.png(image));
        return true;
    }
}
