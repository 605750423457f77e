// Stand-in for Microsoft sign-in (login.live.com, www.microsoft.com/link), Xbox Live and XSTS, Minecraft services (login, profile, skins, textures) and Mojang's session server.
package stub.web;

import static stub.web.WebServices.arr;
import static stub.web.WebServices.obj;
import static stub.web.WebServices.string;
import static stub.web.WebServices.token;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Sign-in is plain: a device code is approved when its page is visited, and every token handed
 * out is remembered and checked by the next step. Profiles are made on first sign-in, one per
 * name, and keep the skin uploaded to them. An account owns no Java Edition, so its
 * {@code /minecraft/profile} answers 404, until a test's own call grants it ({@link #grantJavaEdition}).
 */
public final class MinecraftServices {

    private static final Pattern IDENTITY = Pattern.compile("XBL3\\.0 x=([^;]+);(.+)");
    private static final long DEVICE_LIFETIME_S = 900;
    private static final long MINECRAFT_LIFETIME_S = 86400;
    private static final byte[] DEFAULT_SKIN = WebServices.png(defaultSkin());

    /** A Minecraft profile and the Xbox user it belongs to. */
    private static final class Profile {
        final UUID id = UUID.randomUUID();
        final String name;
        final String userHash = WebServices.code("0123456789", 19);
        byte[] skin = DEFAULT_SKIN;
        boolean slim;
        boolean ownsJava;
        boolean noXbox;

        Profile(String name) {
            this.name = name;
        }
    }

    private static final class Device {
        final String userCode = WebServices.code("BCDFGHJKLMNPQRSTVWXZ23456789", 8);
        final String deviceCode = token();
        final long expiresAt = System.currentTimeMillis() + DEVICE_LIFETIME_S * 1000;
        Profile approved;
    }

    private record Grant(Profile profile, long expiresAt) {}

    /** A session join the session server accepted. */
    public record Join(String name, UUID id, String serverId, long at) {}

    private final Map<String, Profile> profiles = new HashMap<>();
    private final Map<String, Device> devices = new HashMap<>();
    private final Map<String, Profile> microsoftTokens = new HashMap<>();
    private final Map<String, Profile> refreshTokens = new HashMap<>();
    private final Map<String, Profile> xboxTokens = new HashMap<>();
    private final Map<String, Profile> xstsTokens = new HashMap<>();
    private final Map<String, Grant> minecraftTokens = new HashMap<>();
    private final Map<String, byte[]> textures = new HashMap<>();
    private final List<Join> joins = new ArrayList<>();

    synchronized boolean handle(WebServices.Call c) throws IOException {
        switch (c.host) {
            case "login.live.com":
                return live(c);
            case "www.microsoft.com":
                return link(c);
            case "user.auth.xboxlive.com":
            case "xsts.auth.xboxlive.com":
                return xbox(c);
            case "api.minecraftservices.com":
                return services(c);
            case "textures.minecraft.net":
                // A texture is served only once a profile response has stored its hash in
                // textures, whereas textures.minecraft.net serves every texture without such a
                // step.
                byte[] png = c.method.equals("GET") && c.path.startsWith("/texture/") ? textures.get(c.path.substring(9)) : null;
                if (png == null) {
                    return false;
                }
                c.send(200, "image/png", png);
                return true;
            case "sessionserver.mojang.com":
                return session(c);
            default:
                return false;
        }
    }

    // --- Microsoft -----------------------------------------------------------------------

    private boolean live(WebServices.Call c) throws IOException {
        Map<String, String> form = c.form();
        if (c.is("POST", "/oauth20_connect.srf")) {
            // Only the presence of a client_id is checked, so any value is accepted, whereas
            // Microsoft rejects IDs that belong to no registered application.
            if (!"device_code".equals(form.get("response_type")) || form.getOrDefault("client_id", "").isEmpty()) {
                c.json(400, obj("error", "invalid_request", "error_description", "The request is not valid."));
                return true;
            }
            Device device = new Device();
            devices.put(device.deviceCode, device);
            c.json(200, obj("user_code", device.userCode, "device_code", device.deviceCode,
                    "verification_uri", "https://www.microsoft.com/link", "interval", 1, "expires_in", DEVICE_LIFETIME_S,
                    "message", "To sign in, open https://www.microsoft.com/link and enter the code " + device.userCode));
            return true;
        }
        if (!c.is("POST", "/oauth20_token.srf")) {
            return false;
        }
        String grant = form.getOrDefault("grant_type", "");
        Profile profile;
        if (grant.equals("urn:ietf:params:oauth:grant-type:device_code")) {
            Device device = devices.get(form.get("device_code"));
            if (device == null || System.currentTimeMillis() > device.expiresAt) {
                devices.remove(form.get("device_code"));
                return oauthError(c, "expired_token");
            }
            if (device.approved == null) {
                return oauthError(c, "authorization_pending");
            }
            devices.remove(device.deviceCode);
            profile = device.approved;
        } else if (grant.equals("refresh_token")) {
            profile = refreshTokens.get(form.get("refresh_token"));
            if (profile == null) {
                return oauthError(c, "invalid_grant");
            }
        } else {
            return oauthError(c, "unsupported_grant_type");
        }
        String access = token();
        String refresh = token();
        // Access and refresh tokens are kept without any expiry check, so they stay valid for good
        // despite the expires_in of 3600 sent below, unlike Microsoft's tokens, which lapse.
        microsoftTokens.put(access, profile);
        refreshTokens.put(refresh, profile);
        c.json(200, obj("token_type", "bearer", "expires_in", 3600, "scope", "service::user.auth.xboxlive.com::MBI_SSL",
                "access_token", access, "refresh_token", refresh, "user_id", profile.userHash));
        return true;
    }

    private static boolean oauthError(WebServices.Call c, String error) throws IOException {
        c.json(400, obj("error", error, "error_description", error));
        return true;
    }

    /** The page a person opens to enter the code; {@code ?otc=<code>} enters it at once. */
    private boolean link(WebServices.Call c) throws IOException {
        if (!c.is("GET", "/link")) {
            return false;
        }
        String code = c.query.get("otc");
        if (code == null) {
            c.html(200, "<form>Enter the code: <input name=otc> Sign in as: <input name=name> <button>Next</button></form>");
        } else if (approve(code, c.query.get("name"))) {
            c.html(200, "You have signed in. You can close this window.");
        } else {
            c.html(400, "That code didn't work. Check the code and try again.");
        }
        return true;
    }

    synchronized boolean approve(String userCode, String name) {
        for (Device device : devices.values()) {
            if (device.userCode.equalsIgnoreCase(userCode.trim()) && System.currentTimeMillis() < device.expiresAt) {
                // Approval needs no password; the name query picks or creates the profile, while
                // Microsoft's page makes the person sign in to an existing account.
                device.approved = profile(name == null || name.isBlank() ? "Player_" + device.userCode : name);
                return true;
            }
        }
        return false;
    }

    // --- Xbox Live -------------------------------------------------------------------------

    private boolean xbox(WebServices.Call c) throws IOException {
        JsonObject body = c.json();
        JsonObject props = body.has("Properties") && body.get("Properties").isJsonObject() ? body.getAsJsonObject("Properties") : null;
        Profile profile;
        String token = token();
        if (c.host.equals("user.auth.xboxlive.com") && c.is("POST", "/user/authenticate")) {
            String ticket = string(props, "RpsTicket");
            profile = microsoftTokens.get(ticket.startsWith("d=") ? ticket.substring(2) : ticket);
            if (profile != null) {
                xboxTokens.put(token, profile);
            }
        } else if (c.host.equals("xsts.auth.xboxlive.com") && c.is("POST", "/xsts/authorize")) {
            JsonArray user = props != null && props.has("UserTokens") ? props.getAsJsonArray("UserTokens") : new JsonArray();
            profile = user.size() == 1 ? xboxTokens.get(user.get(0).getAsString()) : null;
            if (!"rp://api.minecraftservices.com/".equals(string(body, "RelyingParty"))) {
                profile = null;
            }
            if (profile != null && profile.noXbox) {
                c.json(401, obj("Identity", "0", "XErr", 2148916233L, "Message", "", "Redirect", "https://start.ui.xboxlive.com/CreateAccount"));
                return true;
            }
            if (profile != null) {
                xstsTokens.put(token, profile);
            }
        } else {
            return false;
        }
        if (profile == null) {
            c.empty(401);
            return true;
        }
        Instant now = Instant.now();
        // NotAfter is reported, but Xbox and XSTS tokens stored in xboxTokens and xstsTokens are
        // never checked for expiry here, unlike Xbox Live, where they lapse.
        c.json(200, obj("IssueInstant", now.toString(), "NotAfter", now.plus(16, ChronoUnit.HOURS).toString(),
                "Token", token, "DisplayClaims", obj("xui", arr(obj("uhs", profile.userHash)))));
        return true;
    }

    // --- Minecraft services -------------------------------------------------------------------

    private boolean services(WebServices.Call c) throws IOException {
        if (c.is("POST", "/authentication/login_with_xbox")) {
            Matcher identity = IDENTITY.matcher(string(c.json(), "identityToken"));
            Profile profile = identity.matches() ? xstsTokens.get(identity.group(2)) : null;
            if (profile == null || !profile.userHash.equals(identity.group(1))) {
                c.json(401, obj("path", c.path, "errorMessage", "Invalid identity token"));
                return true;
            }
            c.json(200, obj("username", profile.id.toString(), "roles", new JsonArray(), "access_token", issue(profile),
                    "token_type", "Bearer", "expires_in", MINECRAFT_LIFETIME_S));
            return true;
        }
        if (!c.path.startsWith("/minecraft/profile")) {
            return false;
        }
        Grant grant = minecraftTokens.get(c.bearer());
        if (grant == null || System.currentTimeMillis() > grant.expiresAt()) {
            c.json(401, obj("path", c.path, "errorMessage", "The access token is invalid or expired"));
            return true;
        }
        Profile profile = grant.profile();
        if (!profile.ownsJava) {
            c.json(404, obj("path", c.path, "errorType", "NOT_FOUND", "error", "NOT_FOUND",
                    "errorMessage", "The server has not found anything matching the request URI"));
            return true;
        }
        if (c.is("POST", "/minecraft/profile/skins")) {
            Map<String, byte[]> parts = c.multipart();
            // Only a multipart file part is taken; a JSON body naming a skin url, which Minecraft
            // services also accept, gets the 400 below because no part is found.
            byte[] png = parts.get("file");
            BufferedImage image = png == null ? null : ImageIO.read(new ByteArrayInputStream(png));
            if (image == null || image.getWidth() != 64 || (image.getHeight() != 64 && image.getHeight() != 32)) {
                c.json(400, obj("path", c.path, "errorMessage", "Could not validate image data."));
                return true;
            }
            profile.skin = png;
            profile.slim = "slim".equalsIgnoreCase(new String(parts.getOrDefault("variant", new byte[0])).trim());
        } else if (c.is("DELETE", "/minecraft/profile/skins/active")) {
            profile.skin = DEFAULT_SKIN;
            profile.slim = false;
        } else if (!c.is("GET", "/minecraft/profile")) {
            return false;
        }
        String hash = sha256(profile.skin);
        textures.put(hash, profile.skin);
        c.json(200, obj("id", undashed(profile.id), "name", profile.name, "skins", arr(obj("id", UUID.nameUUIDFromBytes(profile.skin).toString(),
                "state", "ACTIVE", "url", "http://textures.minecraft.net/texture/" + hash, "textureKey", hash,
                "variant", profile.slim ? "SLIM" : "CLASSIC")), "capes", new JsonArray()));
        return true;
    }

    private String issue(Profile profile) {
        String token = token();
        minecraftTokens.put(token, new Grant(profile, System.currentTimeMillis() + MINECRAFT_LIFETIME_S * 1000));
        return token;
    }

    synchronized String issueToken(String name) {
        return issue(profile(name));
    }

    synchronized void grantJavaEdition(String name) {
        profile(name).ownsJava = true;
    }

    synchronized void withoutXboxProfile(String name) {
        profile(name).noXbox = true;
    }

    private Profile profile(String name) {
        return profiles.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> new Profile(name));
    }

    synchronized byte[] skin(String name) {
        Profile profile = profiles.get(name.toLowerCase(Locale.ROOT));
        return profile == null ? null : profile.skin;
    }

    /** The skin of the profile with this id (dashed or not) or name; the default skin for anyone else. */
    synchronized byte[] skinOf(String idOrName) {
        for (Profile profile : profiles.values()) {
            if (undashed(profile.id).equalsIgnoreCase(idOrName.replace("-", "")) || profile.name.equalsIgnoreCase(idOrName)) {
                return profile.skin;
            }
        }
        return DEFAULT_SKIN;
    }

    // --- session server -----------------------------------------------------------------------

    private boolean session(WebServices.Call c) throws IOException {
        if (c.is("POST", "/session/minecraft/join")) {
            JsonObject body = c.json();
            Grant grant = minecraftTokens.get(string(body, "accessToken"));
            String serverId = string(body, "serverId");
            if (grant == null || System.currentTimeMillis() > grant.expiresAt() || serverId.isEmpty()
                    || !undashed(grant.profile().id).equalsIgnoreCase(string(body, "selectedProfile").replace("-", ""))) {
                c.json(403, obj("error", "ForbiddenOperationException", "errorMessage", "Invalid token"));
                return true;
            }
            joins.add(new Join(grant.profile().name, grant.profile().id, serverId, System.currentTimeMillis()));
            c.empty(204);
            return true;
        }
        return false;
    }

    synchronized List<Join> joins() {
        return new ArrayList<>(joins);
    }

    // --- helpers ----------------------------------------------------------------------------

    private static String undashed(UUID id) {
        return id.toString().replace("-", "");
    }

    private static String sha256(byte[] data) {
        try {
            return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A plain skin for profiles that have not uploaded one: head with hair and eyes, shirt, trousers. */
    private static BufferedImage defaultSkin() {
        // This drawn skin stands in for every profile without an upload, whereas Minecraft gives
        // such a profile one of its built-in default skins.
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        int[][] areas = { // x, y, width, height, colour
                {0, 0, 32, 16, 0xC68C64}, {8, 0, 8, 8, 0x3C2819}, {0, 8, 32, 2, 0x3C2819},
                {9, 12, 2, 1, 0xFFFFFF}, {13, 12, 2, 1, 0xFFFFFF}, {10, 12, 1, 1, 0x3050A0}, {13, 12, 1, 1, 0x3050A0},
                {16, 16, 40, 16, 0x2AA9BE}, {0, 16, 16, 16, 0x323CA0}, {16, 48, 16, 16, 0x323CA0}, {32, 48, 16, 16, 0x2AA9BE}};
        for (int[] area : areas) {
            g.setColor(new Color(area[4]));
            g.fillRect(area[0], area[1], area[2], area[3]);
        }
        g.dispose();
        return image;
    }
}
