package com.welsaro.g;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Drives the player widget: connects to Spotify and reports what is playing.
 *
 * Connecting uses Authorization Code with PKCE, so only a client id is needed: a code
 * verifier takes the place of a client secret.
 *
 * The browser is sent to Spotify's sign-in page, and Spotify redirects back to a small
 * listener on 127.0.0.1 where the code is exchanged for tokens.
 *
 * Controlling playback is only allowed for Premium accounts; Spotify answers others
 * with a 403.
 */
public final class SpotifyClient {
	/** Loopback port the sign-in callback is served on. */
	public static final int CALLBACK_PORT = 43821;
	/**
	 * Must match the redirect registered for the client id and is sent again unchanged in the
	 * token exchange, so both requests name the same URI.
	 */
	public static final String REDIRECT_URI = "http://127.0.0.1:" + CALLBACK_PORT + "/callback";

	private static final String SCOPES =
		"user-read-currently-playing user-read-playback-state user-modify-playback-state";

	private static final String ACCOUNTS = "https://accounts.spotify.com";
	private static final String API = "https://api.spotify.com/v1";

	private static final long POLL_MS = 2000;
	/**
	 * Used twice: as the accept() timeout and as the overall deadline, so a sign-in waits at most
	 * 180 000 ms (3 minutes).
	 */
	private static final int LOGIN_TIMEOUT_MS = 180_000;

	/** Snapshot of the current playback. */
	public static final class Track {
		public final String id;
		public final String title;
		public final String artist;
		/** Album art, or null when there is none. */
		public final String coverUrl;
		public final long durationMs;
		/** Progress when this snapshot was taken. */
		public final long progressMs;
		public final boolean playing;
		/** {@link System#currentTimeMillis} when this snapshot was taken. */
		public final long fetchedAt;

		public Track(String id, String title, String artist, String coverUrl,
			  long durationMs, long progressMs, boolean playing) {
			this.id = id;
			this.title = title;
			this.artist = artist;
			this.coverUrl = coverUrl;
			this.durationMs = durationMs;
			this.progressMs = progressMs;
			this.playing = playing;
			this.fetchedAt = System.currentTimeMillis();
		}

		/** This snapshot with the given play state, keeping the current progress. */
		public Track withPlaying(boolean value) {
			// Takes progress() rather than progressMs, so pausing freezes the bar where it is
			// shown instead of jumping back to the last poll.
			return new Track(id, title, artist, coverUrl, durationMs, progress(), value);
		}

		/** Progress extrapolated to now - smooth without asking Spotify constantly. */
		public long progress() {
			// Example: progressMs 60 000 fetched 1 500 ms ago while playing gives 61 500, then is
			// clamped to 0..durationMs. A paused snapshot stays at progressMs.
			long live = progressMs + (playing ? System.currentTimeMillis() - fetchedAt : 0);
			return Math.max(0, Math.min(durationMs, live));
		}
	}

	private final File file;
	private final SecureRandom random = new SecureRandom();

	/**
	 * Shared state below is written by the login, control and polling threads and read by the
	 * caller's thread, hence volatile.
	 */
	private volatile boolean active;

	// --- session ---------------------------------------------------------------
	private volatile Track track;

	private volatile String refreshToken;
	private volatile String accessToken;
	private volatile long accessExpires;
	private volatile boolean connecting;

	/**
	 * Wall-clock time before which the loop will not poll. Setting it to 0 makes the next 200 ms
	 * tick poll.
	 */
	private volatile long pollAfter;
	private Thread thread;

	public SpotifyClient(File dir) {
		this.file = new File(dir, "spotify.json");
		load();
	}

	/** True once a refresh token is stored - the account stays "connected" across restarts. */
	public boolean isConnected() {
		return refreshToken != null;
	}

	public boolean isConnecting() {
		return connecting;
	}

	/** Whether a Spotify client id is configured at all. */
	public boolean isAvailable() {
		return RemoteConfig.getSpotifyClientId() != null;
	}

	public Track getTrack() {
		return track;
	}

	/** Starts the polling thread on first use. When inactive nothing polls Spotify. */
	public synchronized void setActive(boolean value) {
		active = value;
		if (value && thread == null) {
			thread = new Thread(this::run, "Welsaro Spotify");
			thread.setDaemon(true);
			thread.start();
		}

		if (!value) {
			track = null;
		}
	}

	// --- connecting --------------------------------------------------------------

	/** Start the browser sign-in. Waits in the background until the user comes back. */
	public void connect() {
		if (connecting) {
			return;
		}

		String clientId = RemoteConfig.getSpotifyClientId();
		if (clientId == null) {
			// Refresh once more before giving up.
			RemoteConfig.refresh();
			clientId = RemoteConfig.getSpotifyClientId();
		}

		if (clientId == null) {
			notify("Spotify isn't set up on this server yet.");
			return;
		}

		// Cleared in the finally below on every exit, so a failed or timed-out sign-in can be
		// retried.
		connecting = true;
		String finalClientId = clientId;
		Thread login = new Thread(() -> {
			try {
				login(finalClientId);
			} catch (Exception e) {
				Client.LOGGER.warn("Spotify sign-in failed", e);
				notify("Couldn't connect Spotify: " + e.getMessage());
			} finally {
				connecting = false;
			}
		}, "Welsaro Spotify login");
		login.setDaemon(true);
		login.start();
	}

	public void disconnect() {
		// Only local state is dropped; nothing is sent to Spotify.
		refreshToken = null;
		accessToken = null;
		track = null;
		if (file.exists() && !file.delete()) {
			Client.LOGGER.warn("Could not delete {}", file);
		}
		notify("Spotify disconnected.");
	}

	private void login(String clientId) throws Exception {
		// PKCE: the verifier stands in for a client secret.
		String verifier = randomString(64);
		String challenge = Base64.getUrlEncoder().withoutPadding()
			.encodeToString(MessageDigest.getInstance("SHA-256")
				.digest(verifier.getBytes(StandardCharsets.US_ASCII)));
		// Ties the callback to this attempt. A callback carrying any other state ends the sign-in.
		String state = randomString(16);

		Map<String, String> query = new LinkedHashMap<>();
		query.put("client_id", clientId);
		query.put("response_type", "code");
		query.put("redirect_uri", REDIRECT_URI);
		query.put("code_challenge_method", "S256");
		query.put("code_challenge", challenge);
		query.put("scope", SCOPES);
		query.put("state", state);

		// Bound to loopback before the browser opens, so the redirect always finds a listener. If
		// the port is taken this throws, and connect() reports it.
		try (ServerSocket server = new ServerSocket(CALLBACK_PORT, 4, InetAddress.getByName("127.0.0.1"))) {
			// accept() throws SocketTimeoutException when no request arrives in time, which ends
			// up as "sign-in timed out".
			server.setSoTimeout(LOGIN_TIMEOUT_MS);
			Browser.openUrl(ACCOUNTS + "/authorize?" + encode(query));
			notify("Sign in to Spotify in your browser...");

			long deadline = System.currentTimeMillis() + LOGIN_TIMEOUT_MS;
			while (System.currentTimeMillis() < deadline) {
				try (Socket socket = server.accept()) {
					// Keeps one silent connection from holding the loop: it is dropped, and the
					// wait goes on.
					socket.setSoTimeout(10_000);

					Map<String, String> params;
					try {
						params = readCallback(socket);
					} catch (SocketTimeoutException e) {
						continue;
					}
					if (params == null) {
						// A stray request (favicon and the like) - not the callback we were waiting for.
						respond(socket, 404, "Not found.");
						continue;
					}

					// Whatever happens next, we are done waiting: the page is served once.
					if (!state.equals(params.get("state"))) {
						respond(socket, 400, "This sign-in link has expired. Try connecting again from Welsaro.");
						throw new IOException("sign-in expired");
					}

					if (params.get("code") == null) {
						respond(socket, 400, "Spotify wasn't connected. You can close this tab.");
						throw new IOException(params.containsKey("error") ? params.get("error") : "no code");
					}

					Map<String, String> form = new LinkedHashMap<>();
					form.put("grant_type", "authorization_code");
					form.put("code", params.get("code"));
					form.put("redirect_uri", REDIRECT_URI);
					form.put("client_id", clientId);
					form.put("code_verifier", verifier);

					// The exchange runs while the browser connection is still open, so the page
					// shown reflects the result.
					Http.Response response = Http.postForm(ACCOUNTS + "/api/token", form);
					if (!response.ok() || !response.body.has("access_token")) {
						respond(socket, 500, "Spotify didn't accept the sign-in. Try again from Welsaro.");
						throw new IOException("token exchange failed (" + response.status + ")");
					}

					readTokens(response.body);
					respond(socket, 200, "Spotify is connected to Welsaro. You can close this tab and go back to Minecraft.");
					notify("Spotify connected.");

					// Poll right away so the widget picks up the new account.
					pollAfter = 0;
					return;
				}
			}
		} catch (SocketTimeoutException e) {
			throw new IOException("sign-in timed out");
		}
	}

	/** Read the callback request line and parse its query string. */
	private static Map<String, String> readCallback(Socket socket) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));

		String line = in.readLine();
		// Only the request line is read; headers are ignored. Anything not aimed at /callback
		// yields null and the loop keeps waiting.
		if (line == null || !line.startsWith("GET /callback")) {
			return null;
		}

		String path = line.split(" ")[1];
		Map<String, String> params = new HashMap<>();
		int q = path.indexOf('?');
		if (q >= 0) {
			for (String pair : path.substring(q + 1).split("&")) {
				int eq = pair.indexOf('=');
				// Pairs without '=' or with an empty name are dropped; a repeated key keeps its
				// last value.
				if (eq > 0) {
					params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}

		return params;
	}

	private static void respond(Socket socket, int status, String message) throws IOException {
		byte[] body = ("<!doctype html><meta charset=utf-8><title>Welsaro + Spotify</title>"
			+ "<body style=\"margin:0;height:100vh;display:grid;place-items:center;background:#0b0a12;"
			+ "color:#fff;font:16px system-ui,sans-serif\"><div style=\"text-align:center\">"
			+ "<div style=\"font-size:42px\">" + (status == 200 ? "&#10003;" : "&#9888;") + "</div>"
			+ "<p>" + message + "</p></div>").getBytes(StandardCharsets.UTF_8);

		OutputStream out = socket.getOutputStream();
		// Content-Length counts UTF-8 bytes, not characters. Connection: close because the socket
		// is closed after this one response.
		out.write(("HTTP/1.1 " + status + " OK\r\n"
			+ "Content-Type: text/html; charset=utf-8\r\n"
			+ "Content-Length: " + body.length + "\r\n"
			+ "Connection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		out.write(body);
		out.flush();
	}

	// --- playback controls ---------------------------------------------------------

	public void playPause() {
		Track now = track;
		// With no snapshot the button always sends play.
		boolean play = now == null || !now.playing;

		// Flip the icon right away; the next poll corrects it if Spotify disagrees.
		if (now != null) {
			track = now.withPlaying(play);
		}

		control("PUT", play ? "/me/player/play" : "/me/player/pause");
	}

	public void next() {
		control("POST", "/me/player/next");
	}

	public void previous() {
		control("POST", "/me/player/previous");
	}

	private void control(String method, String path) {
		if (!isConnected()) {
			notify("Connect Spotify in the Spotify mod's settings first.");
			return;
		}

		// Each command gets its own daemon thread so the caller never waits on the network.
		Thread worker = new Thread(() -> {
			try {
				String token = token();
				if (token == null) {
					return;
				}

				Http.Response response = Http.send(method, API + path, token);
				if (response.status == 403) {
					notify("Spotify only lets Premium accounts control playback.");
				} else if (response.status == 404) {
					notify("Nothing is playing - start Spotify on a device first.");
				}

				// Let the change land upstream before asking what is playing.
				pollAfter = System.currentTimeMillis() + 400;
			} catch (IOException e) {
				Client.LOGGER.debug("Spotify control failed: {}", e.toString());
			}
		}, "Welsaro Spotify control");
		worker.setDaemon(true);
		worker.start();
	}

	// --- polling -------------------------------------------------------------------

	private void run() {
		while (true) {
			try {
				long now = System.currentTimeMillis();
				// pollAfter is set before poll() so a failing poll can push it further out in the
				// catch below.
				if (active && isConnected() && now >= pollAfter) {
					pollAfter = now + POLL_MS;
					poll();
				}

				Thread.sleep(200);
			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {
				Client.LOGGER.debug("Spotify poll failed: {}", e.toString());
				// Any failure backs off for 10 s instead of retrying every tick.
				pollAfter = System.currentTimeMillis() + 10_000;
			}
		}
	}

	private void poll() throws IOException {
		String token = token();
		if (token == null) {
			return;
		}

		Http.Response response = Http.getJson(
			API + "/me/player/currently-playing?additional_types=episode", token);

		// 204 means "nothing is playing" - not an error.
		if (response.status == 204 || !response.ok() || !response.body.has("item")) {
			if (response.status == 401) {
				// The next token() call refreshes, since a null access token is never returned as
				// valid.
				accessToken = null;
				return;
			}
			if (response.status == 429) {
				// Being rate-limited means "slow down", not "the user is signed out".
				pollAfter = System.currentTimeMillis() + 15_000;
				return;
			}

			// Other failures keep the previous snapshot rather than blanking the widget. Only 204
			// or an answer without an item clears it.
			if (response.status != 204 && !response.ok()) {
				return;
			}

			track = null;
			return;
		}

		JsonObject item = response.body.get("item") == null || !response.body.get("item").isJsonObject()
			? null : response.body.get("item").getAsJsonObject();
		// An item that is present but null or not an object also clears the snapshot.
		if (item == null) {
			track = null;
			return;
		}

		// Tracks list their artists; podcast episodes carry the show instead.
		String artist = "";
		if (item.has("artists") && item.get("artists").isJsonArray()) {
			StringBuilder joined = new StringBuilder();
			for (JsonElement element : item.getAsJsonArray("artists")) {
				if (joined.length() > 0) {
					joined.append(", ");
				}
				joined.append(element.getAsJsonObject().get("name").getAsString());
			}
			artist = joined.toString();
		} else if (item.has("show") && item.get("show").isJsonObject()) {
			artist = string(item.getAsJsonObject("show"), "name");
		}

		// Pick the smallest cover image; images without a width count as 640.
		String cover = null;
		// Tracks keep their images under album; episodes carry them on the item itself.
		JsonArray images = item.has("album") && item.get("album").isJsonObject()
			&& item.getAsJsonObject("album").has("images")
			? item.getAsJsonObject("album").getAsJsonArray("images")
			: item.has("images") && item.get("images").isJsonArray()
			? item.getAsJsonArray("images") : null;

		// Example: widths 640, 300 and 64 pick the 64 image. An image with no width only wins if
		// nothing smaller than 640 is listed.
		int smallest = Integer.MAX_VALUE;
		if (images != null) {
			for (JsonElement element : images) {
				JsonObject image = element.getAsJsonObject();
				int width = image.has("width") && !image.get("width").isJsonNull()
					? image.get("width").getAsInt() : 640;
				if (width < smallest) {
					smallest = width;
					cover = string(image, "url");
				}
			}
		}

		track = new Track(
			string(item, "id"),
			string(item, "name"),
			artist,
			cover,
			item.has("duration_ms") ? item.get("duration_ms").getAsLong() : 0,
			response.body.has("progress_ms") && !response.body.get("progress_ms").isJsonNull()
				? response.body.get("progress_ms").getAsLong() : 0,
			response.body.has("is_playing") && response.body.get("is_playing").getAsBoolean()
		);
	}

	// --- tokens ---------------------------------------------------------------------

	/** A valid access token, refreshing the session if needed. Null while signed out. */
	private synchronized String token() throws IOException {
		// A token within 30 s of expiry is refreshed early. synchronized so the poll and control
		// threads never refresh at the same time.
		if (accessToken != null && System.currentTimeMillis() < accessExpires - 30_000) {
			return accessToken;
		}

		String clientId = RemoteConfig.getSpotifyClientId();
		String refresh = refreshToken;
		if (clientId == null || refresh == null) {
			return null;
		}

		Map<String, String> form = new LinkedHashMap<>();
		form.put("grant_type", "refresh_token");
		form.put("refresh_token", refresh);
		form.put("client_id", clientId);

		Http.Response response = Http.postForm(ACCOUNTS + "/api/token", form);

		// Only an explicit rejection of the refresh token signs the user out; other failures
		// are thrown and retried on a later poll.
		if (response.status == 400 || response.status == 401) {
			Client.LOGGER.info("Spotify sign-in expired ({})", response.body);

			refreshToken = null;
			accessToken = null;
			track = null;
			// With refreshToken null, save() deletes the file, so a restart also comes up signed
			// out.
			save();

			notify("Spotify signed you out - connect it again in the Spotify mod.");
			return null;
		}

		if (!response.ok()) {
			throw new IOException("token refresh failed (" + response.status + ")");
		}

		readTokens(response.body);
		return accessToken;
	}

	private void readTokens(JsonObject body) {
		accessToken = string(body, "access_token");
		// expires_in is in seconds. Example: 3600 gives now + 3 600 000 ms, and 3600 is also the
		// default when it is missing.
		accessExpires = System.currentTimeMillis()
			+ (body.has("expires_in") ? body.get("expires_in").getAsLong() : 3600) * 1000;

		// Spotify only sometimes hands out a fresh refresh token - keep the old one otherwise.
		if (body.has("refresh_token")) {
			refreshToken = string(body, "refresh_token");
		}

		// Only the refresh token is written. The access token lives in memory and is fetched again
		// after a restart.
		save();
	}

	// --- storage ----------------------------------------------------------------------

	private void load() {
		try {
			if (!file.isFile()) {
				return;
			}

			JsonObject json = new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
			// Unreadable or malformed files are logged and leave the client disconnected.
			refreshToken = json.has("refreshToken") ? json.get("refreshToken").getAsString() : null;
		} catch (Exception e) {
			Client.LOGGER.warn("Could not read {}", file, e);
		}
	}

	private void save() {
		try {
			if (refreshToken == null) {
				Files.deleteIfExists(file.toPath());
				return;
			}

			JsonObject json = new JsonObject();
			json.addProperty("refreshToken", refreshToken);

			File parent = file.getParentFile();
			if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
				throw new IOException("Could not create " + parent);
			}

			Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			Client.LOGGER.warn("Could not save {}", file, e);
		}
	}

	// --- helpers ------------------------------------------------------------------------

	private String randomString(int length) {
		// Only unreserved URL characters, so state and verifier need no escaping and fit PKCE's
		// allowed set.
		String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~";
		StringBuilder out = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			out.append(alphabet.charAt(random.nextInt(alphabet.length())));
		}
		return out.toString();
	}

	private static String encode(Map<String, String> values) throws IOException {
		StringBuilder out = new StringBuilder();
		for (Map.Entry<String, String> entry : values.entrySet()) {
			if (out.length() > 0) {
				out.append('&');
			}

			// Values encode spaces as %20 rather than +.
			out.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
					.append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8").replace("+", "%20"));
		}

		return out.toString();
	}

	private static String string(JsonObject object, String key) {
		JsonElement element = object.get(key);
		// Missing and JSON-null values both become "", never null.
		return element == null || element.isJsonNull() ? "" : element.getAsString();
	}

	private static void notify(String message) {
		// Called from background threads, so the push is handed to the main thread.
		Client.platform().runOnMainThread(() -> Client.INSTANCE.getNotificationManager().push("Spotify", message));
	}
}
