package com.welsaro.g;

/** The session timer HUD element: how long this game session - or this server - has run. */
public class SessionTimerHud extends TextHudElement {
    private final ModeSetting count = register(new ModeSetting("Count", "This Server", "This Server", "Since Launch"));

    /** When this element was created, used for the "Since Launch" count. */
    private final long launchedAt = System.currentTimeMillis();
    /** When the timer started counting this server. */
    private long joinedAt = System.currentTimeMillis();
    private String server;

    public SessionTimerHud() {
        super("Session Timer", "How long you've been playing", 0.005f, 0.2f);
        setIcon('\uEA70');
    }

    @Subscribe
    public void onWorldChange(WorldStateEvent event) {
        if (!event.isInWorld()) return;
        // The world name keeps different singleplayer worlds apart.
        String address = game().isSingleplayer() ? "singleplayer:" + game().worldName() : game().serverAddress();
        // Rejoining the same server keeps the timer running. A null address never matches, so it
        // always restarts.
        if (address == null || !address.equals(server)) {
            server = address;
            joinedAt = System.currentTimeMillis();
        }
    }

    @Override
    public long refreshMillis() {
        return 1000;
    }

    @Override
    public String getText() {
        long started = count.is("Since Launch") ? launchedAt : joinedAt;
        // Integer division drops the partial second.
        return "Session: " + format((System.currentTimeMillis() - started) / 1000);
    }

    @Override
    public String getDummyText() {
        return "Session: 1:24:07";
    }

    /** Formats a second count as h:mm:ss, or m:ss under an hour. */
    public static String format(long totalSeconds) {
        long hours = totalSeconds / 3600;
        // E.g. 5047 s is 1 h 24 m 7 s, "1:24:07"; 59 s is "0:59".
        long minutes = totalSeconds / 60 % 60;
        long seconds = totalSeconds % 60;
        return hours > 0
                ? String.format("%d:%02d:%02d", hours, minutes, seconds)
                : String.format("%d:%02d", minutes, seconds);
    }
}
