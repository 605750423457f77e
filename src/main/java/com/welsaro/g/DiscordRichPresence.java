/*
 * Callers write the activity fields from any thread through update and setEnabled. The single
 * presence thread created by start reads them every 500 ms, reloads the remote config once a
 * minute, and connects with a handshake while enabled and an app id is known. It then answers
 * pings and sends SET_ACTIVITY whenever the activity key changes. Volatile fields carry values
 * across threads, while imageKey and the socket stay on the presence thread.
 */
package com.welsaro.g;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.UUID;

/**
 * Shows what Welsaro is doing on the user's Discord profile: the details and
 * state lines, the server's image or the Welsaro image, the session start time
 * and a "Get Welsaro" button.
 *
 * One daemon thread connects to Discord, reloads the config and sends the
 * activity whenever it changes. Connection failures are retried later.
 */
public final class DiscordRichPresence {
    /**
     * Session start in Unix seconds, fixed when the class loads, so the elapsed timer does not
     * reset on reconnect.
     */
    private static final long START = System.currentTimeMillis() / 1000L;

    // Written by callers, read on the presence thread.
    private volatile boolean enabled;
    private volatile String details;
    private volatile String state;
    private volatile String serverImage;
    private volatile String serverName;
    private volatile String appId;

    // Presence thread only.
    private String imageKey = "welsaro";

    /**
     * Set only inside the synchronized start, so at most one presence thread is created.
     */
    private Thread thread;

    public synchronized void start() {
        if (this.thread != null) {
            return;
        }
        // On an unsupported platform thread stays null, so each later start call checks and logs
        // again.
        if (!DiscordIpc.supported()) {
            Client.LOGGER.info("Discord Rich Presence needs Java 16+ on this OS - the launcher shows it instead");
            return;
        }

        this.thread = new Thread(this::run, "Welsaro Discord");
        // A daemon thread so it does not keep the JVM alive on exit.
        this.thread.setDaemon(true);
        this.thread.start();
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    /** {@code details} is the headline line. */
    public void update(String details, String state) {
        update(details, state, null, null);
    }

    /**
     * A server with an https image gets it as the large image and the Welsaro
     * image as the small one; otherwise the Welsaro image is the large image
     * and the small slot stays empty.
     */
    public void update(String details, String state, String serverImage, String serverName) {
        this.details = details;
        this.state = state;
        // A non-https image is dropped, which makes setActivity fall back to imageKey as the large
        // image.
        this.serverImage = serverImage != null && serverImage.startsWith("https://") ? serverImage : null;
        this.serverName = serverName;
    }

    private void run() {
        // nextConfig starting at 0 forces a config load on the first pass. sent holds the key last
        // delivered, with null meaning none yet. nextTry gates reconnect attempts.
        long nextConfig = 0L;
        DiscordIpc socket = null;
        String sent = null;
        long lastSent = 0L;
        long nextTry = 0L;

        while (true) {
            try {
                long now = System.currentTimeMillis();

                if (now >= nextConfig) {
                    nextConfig = now + 60_000L;
                    this.loadConfig();
                }

                // When disabled or without an app id, any connection is dropped and sent is
                // forgotten, so a later connection sends the activity again.
                if (!this.enabled || this.appId == null) {
                    if (socket != null) {
                        socket.close();
                        socket = null;
                        sent = null;
                    }
                } else if (socket == null && now >= nextTry) {
                    try {
                        socket = connect(this.appId);
                        // A fresh connection clears sent so the activity goes out again.
                        sent = null;
                    } catch (IOException e) {
                        // Nobody listening yet; try again in 20 seconds.
                        nextTry = now + 20_000L;
                    }
                }

                if (socket != null) {
                    for (DiscordIpc.Frame frame : socket.poll()) {
                        // Opcode 3 frames are answered with opcode 4 carrying the same data.
                        // Opcode 2 becomes an IOException, which is handled as a disconnect below.
                        if (frame.opcode == 3) {
                            socket.send(4, frame.data);
                        } else if (frame.opcode == 2) {
                            throw new IOException("Discord closed the connection: " + frame.data);
                        }
                    }

                    String key = this.activityKey();
                    // Resend only on change, and at most every 4 seconds.
                    if (!key.equals(sent) && now - lastSent >= 4000L) {
                        // During a burst of changes, only the key current at the next allowed send
                        // goes out, because the key is recomputed on every pass.
                        socket.send(1, this.setActivity());
                        sent = key;
                        lastSent = now;
                    }
                }
            } catch (IOException e) {
                // Discord went away; reconnect later.
                if (socket != null) {
                    Client.LOGGER.info("Discord Rich Presence disconnected: {}", e.getMessage());
                    socket.close();
                    socket = null;
                }
                nextTry = System.currentTimeMillis() + 20_000L;
            } catch (RuntimeException e) {
                Client.LOGGER.warn("Discord Rich Presence error", e);
            }

            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                // An interrupt ends the presence thread.
                return;
            }
        }
    }

    private void loadConfig() {
        RemoteConfig.refreshIfStale();

        String resolved = RemoteConfig.getDiscordAppId();
        // A null-safe comparison, so appId is written only when the resolved id differs.
        if (resolved == null ? this.appId != null : !resolved.equals(this.appId)) {
            this.appId = resolved;
        }

        this.imageKey = RemoteConfig.getDiscordImage();
    }

    private static DiscordIpc connect(String appId) throws IOException {
        // Sends the opcode 0 handshake with the app id, then polls every 50 ms for up to five
        // seconds until a frame whose evt is READY arrives, answering pings meanwhile. A refusal,
        // a timeout or an interrupt closes the socket and throws.
        DiscordIpc socket = DiscordIpc.open();

        JsonObject handshake = new JsonObject();
        handshake.addProperty("v", 1);
        handshake.addProperty("client_id", appId);
        socket.send(0, handshake);

        long deadline = System.currentTimeMillis() + 5_000L;
        while (System.currentTimeMillis() < deadline) {
            boolean ready = false;
            for (DiscordIpc.Frame frame : socket.poll()) {
                if (frame.opcode == 2) {
                    socket.close();
                    throw new IOException("Discord refused the connection: " + frame.data);
                }
                if (frame.opcode == 3) {
                    socket.send(4, frame.data);
                }
                if (frame.data.has("evt") && "READY".equals(frame.data.get("evt").getAsString())) {
                    ready = true;
                }
            }
            if (ready) {
                Client.LOGGER.info("Discord Rich Presence connected");
                return socket;
            }
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                break;
            }
        }

        socket.close();
        throw new IOException("No answer from Discord");
    }

    private String activityKey() {
        // A change here triggers a new SET_ACTIVITY.
        return this.details + "\n" + this.state + "\n" + this.imageKey + "\n" + this.serverImage;
    }

    private JsonObject setActivity() {
        JsonObject activity = new JsonObject();
        // Null details or state are left out of the activity rather than sent as empty values.
        if (this.details != null) {
            activity.addProperty("details", this.details);
        }
        if (this.state != null) {
            activity.addProperty("state", this.state);
        }

        JsonObject timestamps = new JsonObject();
        timestamps.addProperty("start", START);
        activity.add("timestamps", timestamps);

        JsonObject assets = new JsonObject();
        // Read once into a local so the null check and its use see the same value while callers
        // may write the field.
        String serverImage = this.serverImage;
        if (serverImage != null) {
            assets.addProperty("large_image", serverImage);
            assets.addProperty("large_text", this.serverName != null ? this.serverName : "Minecraft server");
            assets.addProperty("small_image", this.imageKey);
            assets.addProperty("small_text", "Welsaro Client " + Client.VERSION);
        } else {
            assets.addProperty("large_image", this.imageKey);
            assets.addProperty("large_text", "Welsaro Client " + Client.VERSION);
        }
        activity.add("assets", assets);

        JsonArray buttons = new JsonArray();
        JsonObject button = new JsonObject();
        button.addProperty("label", "Get Welsaro");
        button.addProperty("url", Constants.website());
        buttons.add(button);
        activity.add("buttons", buttons);

        JsonObject args = new JsonObject();
        args.addProperty("pid", pid());
        args.add("activity", activity);

        JsonObject payload = new JsonObject();
        payload.addProperty("cmd", "SET_ACTIVITY");
        payload.add("args", args);
        // Each SET_ACTIVITY payload gets a fresh random nonce.
        payload.addProperty("nonce", UUID.randomUUID().toString());
        return payload;
    }

    private static int pid() {
        // The runtime name is usually "pid@host"; 0 when it is not.
        String name = ManagementFactory.getRuntimeMXBean().getName();
        try {
            // For example, "12345@host" gives 12345. Without an '@', indexOf returns -1, substring
            // throws, and 0 is returned.
            return Integer.parseInt(name.substring(0, name.indexOf('@')));
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
