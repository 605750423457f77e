/*
 * Dispatches a pushed JSON update on its kind field. It can show a release notice once per new
 * version, invalidate the server list, or refresh config after a random delay on a background
 * daemon thread. Unknown or missing kinds do nothing.
 */
package com.welsaro.g;

import com.google.gson.JsonObject;

/** Handles server update pushes: config, server list, release notices. */
public final class UpdateHandler {

    /**
     * The last version announced, kept for the life of the process, so repeat pushes of one
     * release show a single notice.
     */
    private static String announcedRelease;

    private UpdateHandler() {
    }

    public static void onUpdate(JsonObject data) {
        switch (CallbackPacket.string(data, "kind", "")) {
            case "release" -> {
                String version = CallbackPacket.string(data, "version", "");
                // Skips empty versions, the running version, and the one already shown.
                if (!version.isEmpty() && !version.equals(Client.VERSION) && !version.equals(announcedRelease)) {
                    announcedRelease = version;
                    Client.INSTANCE.getNotificationManager().push("Welsaro " + version,
                            "A new version is out - it installs next time you start the game from the launcher.",
                            10_000L);
                }
            }
            case "servers" -> ServerList.invalidate();
            case "client-config" -> {
                Thread refresh = new Thread(() -> {
                    try {
                        // Waits a random 0 to 3 seconds before refreshing; an interrupt during the
                        // wait skips the refresh.
                        Thread.sleep((long) (Math.random() * 3000));
                    } catch (InterruptedException ignored) {
                        return;
                    }
                    RemoteConfig.refresh();
                }, "Welsaro Config");
                // As a daemon thread, a pending refresh won't keep the JVM running at exit.
                refresh.setDaemon(true);
                refresh.start();
            }
            default -> {
            }
        }
    }
}
