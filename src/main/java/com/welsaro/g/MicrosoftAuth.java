/*
 * Signs a user in to Minecraft through Microsoft's device-code flow, or renews a saved sign-in
 * from a refresh token. requestDeviceCode comes first, and its DeviceCode is passed to
 * pollDeviceCode. That call blocks the calling thread, sleeping between token requests until the
 * user finishes, declines or cancels, or the code expires. Polling and refresh both hand the
 * Microsoft access token to loginWithMicrosoftToken. It trades that token for an Xbox Live token,
 * then an XSTS token, then a Minecraft token and profile, and packs them into an Account. Failures
 * meant for the user are thrown as AuthException, while IOException from Http passes straight
 * through.
 */
package com.welsaro.g;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Sign in with Microsoft without a redirect: the OAuth device-code flow.
 * The user enters a code at the verification URI while the code is polled.
 * Microsoft → Xbox Live → XSTS → Minecraft → profile. XErr codes from XSTS mean:
 * 2148916233 no Xbox account, 2148916238 under-18 not in a family.
 */
public final class MicrosoftAuth {

    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
    private static final String SCOPE = "service::user.auth.xboxlive.com::MBI_SSL";
    private static final String DEVICE_CODE_URL = "https://login.live.com/oauth20_connect.srf";
    private static final String TOKEN_URL = "https://login.live.com/oauth20_token.srf";
    private static final String XBL_URL = "https://user.auth.xboxlive.com/user/authenticate";
    private static final String XSTS_URL = "https://xsts.auth.xboxlive.com/xsts/authorize";
    private static final String MC_LOGIN_URL = "https://api.minecraftservices.com/authentication/login_with_xbox";
    private static final String MC_PROFILE_URL = "https://api.minecraftservices.com/minecraft/profile";

    private MicrosoftAuth() {}

    /**
     * Holds the values from step 1. expiresAt is an absolute wall-clock time in milliseconds,
     * fixed when the reply arrives, not a duration.
     */
    public static final class DeviceCode {
        public final String userCode, deviceCode, verificationUri;
        public final int intervalSeconds;
        public final long expiresAt;

        public DeviceCode(String userCode, String deviceCode, String verificationUri,
                          int intervalSeconds, long expiresAt) {
            this.userCode = userCode;
            this.deviceCode = deviceCode;
            this.verificationUri = verificationUri;
            this.intervalSeconds = intervalSeconds;
            this.expiresAt = expiresAt;
        }
    }

    /** A user-facing failure with a reason worth showing as-is. */
    public static final class AuthException extends Exception {
        public AuthException(String message) { super(message); }
    }

    /** Step 1 — ask Microsoft for a code to display. */
    public static DeviceCode requestDeviceCode() throws IOException, AuthException {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("client_id", CLIENT_ID);
        form.put("scope", SCOPE);
        form.put("response_type", "device_code");
        Http.Response r = Http.postForm(DEVICE_CODE_URL, form);
        // A reply without user_code counts as a failure even with a success status, because the
        // constructor call below reads that field unconditionally.
        if (!r.ok() || !r.body.has("user_code")) {
            throw new AuthException("Couldn't contact Microsoft (" + r.status + ")");
        }
        JsonObject b = r.body;
        // Missing fields fall back to a 5 s poll interval and a 900 s lifetime, so an absent
        // expires_in gives a deadline 900 000 ms from now.
        return new DeviceCode(
                b.get("user_code").getAsString(),
                b.get("device_code").getAsString(),
                b.has("verification_uri") ? b.get("verification_uri").getAsString() : "https://www.microsoft.com/link",
                b.has("interval") ? b.get("interval").getAsInt() : 5,
                System.currentTimeMillis() + (b.has("expires_in") ? b.get("expires_in").getAsLong() : 900) * 1000L);
    }

    /**
     * Step 2 — poll until the user signs in.
     * {@code cancelled} is checked each round; returning true aborts the sign-in.
     */
    public static Account pollDeviceCode(DeviceCode code, BooleanSupplier cancelled)
            throws IOException, AuthException, InterruptedException {
        int interval = Math.max(1, code.intervalSeconds);
        while (System.currentTimeMillis() < code.expiresAt) {
            // The first sleep comes before the first request. Cancellation is checked only after
            // each sleep, so it can take a full interval to take effect, or longer after
            // slow_down.
            Thread.sleep(interval * 1000L);
            if (cancelled.getAsBoolean()) throw new AuthException("Cancelled");

            Map<String, String> form = new LinkedHashMap<>();
            form.put("client_id", CLIENT_ID);
            form.put("grant_type", "urn:ietf:params:oauth:grant-type:device_code");
            form.put("device_code", code.deviceCode);
            Http.Response r = Http.postForm(TOKEN_URL, form);

            if (r.ok() && r.body.has("access_token")) {
                return loginWithMicrosoftToken(r.body.get("access_token").getAsString(),
                        r.body.has("refresh_token") ? r.body.get("refresh_token").getAsString() : null);
            }
            // A reply with neither a token nor an error field maps to an empty error, which falls
            // to the default branch and aborts the sign-in.
            String error = r.body.has("error") ? r.body.get("error").getAsString() : "";
            switch (error) {
                case "authorization_pending" -> { /* keep waiting */ }
                // slow_down lengthens every later wait by 5 s; with the default interval, two of
                // them give 15 s.
                case "slow_down" -> interval += 5;
                case "authorization_declined" -> throw new AuthException("Sign-in was declined.");
                default -> throw new AuthException("Sign-in failed (" + error + ")");
            }
        }
        // Reached once the deadline passes without a token. The deadline is checked only before
        // each sleep, so the last request can go out up to one interval after expiry.
        throw new AuthException("The code expired. Please try again.");
    }

    /** Renew a saved Microsoft account from its refresh token. */
    public static Account refresh(String refreshToken) throws IOException, AuthException {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("client_id", CLIENT_ID);
        form.put("grant_type", "refresh_token");
        form.put("refresh_token", refreshToken);
        form.put("scope", SCOPE);
        Http.Response r = Http.postForm(TOKEN_URL, form);
        // Any non-ok reply or missing access token is reported as an expired login.
        if (!r.ok() || !r.body.has("access_token")) {
            throw new AuthException("Your Microsoft login expired. Please add the account again.");
        }
        // If the server sends no new refresh token, the old one is kept in the Account.
        return loginWithMicrosoftToken(r.body.get("access_token").getAsString(),
                r.body.has("refresh_token") ? r.body.get("refresh_token").getAsString() : refreshToken);
    }

    private static Account loginWithMicrosoftToken(String msToken, String refreshToken)
            throws IOException, AuthException {
        Http.Response xbl = xboxLive(msToken);
        if (!xbl.ok()) xbl = xboxLive("d=" + msToken); // retry with the "d=" ticket prefix
        if (!xbl.ok()) throw new AuthException("Xbox Live sign-in failed (" + xbl.status + ")");

        String xblToken = xbl.body.get("Token").getAsString();
        // The user hash comes from the first xui claim. It is later paired with the XSTS token to
        // build the Minecraft identity token.
        String userHash = xbl.body.getAsJsonObject("DisplayClaims")
                .getAsJsonArray("xui").get(0).getAsJsonObject().get("uhs").getAsString();

        JsonObject xsts = new JsonObject();
        JsonObject props = new JsonObject();
        props.addProperty("SandboxId", "RETAIL");
        JsonArray tokens = new JsonArray();
        tokens.add(new JsonPrimitive(xblToken));
        props.add("UserTokens", tokens);
        xsts.add("Properties", props);
        xsts.addProperty("RelyingParty", "rp://api.minecraftservices.com/");
        xsts.addProperty("TokenType", "JWT");
        Http.Response x = Http.postJson(XSTS_URL, xsts);
        if (!x.ok()) {
            // A missing XErr becomes 0, which matches neither known code and falls through to the
            // generic status message.
            long xErr = x.body.has("XErr") ? x.body.get("XErr").getAsLong() : 0;
            if (xErr == 2148916233L) throw new AuthException("This Microsoft account has no Xbox profile. Sign in at minecraft.net first.");
            if (xErr == 2148916238L) throw new AuthException("Child accounts must be added to a Microsoft family first.");
            throw new AuthException("Xbox authorisation failed (" + x.status + ")");
        }
        String xstsToken = x.body.get("Token").getAsString();

        JsonObject body = new JsonObject();
        body.addProperty("identityToken", "XBL3.0 x=" + userHash + ";" + xstsToken);
        Http.Response mc = Http.postJson(MC_LOGIN_URL, body);
        if (!mc.ok() || !mc.body.has("access_token")) {
            throw new AuthException("Minecraft login failed (" + mc.status + ")");
        }
        String mcToken = mc.body.get("access_token").getAsString();
        // Without expires_in, the lifetime defaults to 86400 s (24 hours). The result is absolute
        // milliseconds, like DeviceCode.expiresAt.
        long expiresAt = System.currentTimeMillis()
                + (mc.body.has("expires_in") ? mc.body.get("expires_in").getAsLong() : 86400) * 1000L;

        Http.Response profile = Http.getJson(MC_PROFILE_URL, mcToken);
        // Any profile reply without an id, not only a 404, produces the not-owned message.
        if (profile.status == 404 || !profile.body.has("id")) {
            throw new AuthException("This account doesn't own Minecraft: Java Edition.");
        }
        UUID uuid = fromUndashed(profile.body.get("id").getAsString());
        return new Account(uuid, profile.body.get("name").getAsString(),
                mcToken, expiresAt, refreshToken, Account.Source.MICROSOFT);
    }

    /**
     * Posts the Xbox Live user-authentication request with the given ticket as RpsTicket. The
     * caller decides whether the ticket gets a prefix.
     */
    private static Http.Response xboxLive(String accessToken) throws IOException {
        JsonObject body = new JsonObject();
        JsonObject props = new JsonObject();
        props.addProperty("AuthMethod", "RPS");
        props.addProperty("SiteName", "user.auth.xboxlive.com");
        props.addProperty("RpsTicket", accessToken);
        body.add("Properties", props);
        body.addProperty("RelyingParty", "http://auth.xboxlive.com");
        body.addProperty("TokenType", "JWT");
        return Http.postJson(XBL_URL, body);
    }

    /**
     * Removes any dashes, then reinserts them in 8-4-4-4-12 groups, so dashed and undashed
     * 32-digit ids both parse. A string without 32 leading word characters is passed unchanged to
     * UUID.fromString.
     */
    public static UUID fromUndashed(String s) {
        return UUID.fromString(s.replace("-", "")
                .replaceFirst("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5"));
    }
}
