package com.welsaro.g;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Joins Hypixel games by id and puts you back in a queue when one ends.
 * <p>
 * {@code /locraw} after each world join tells us the current mode, so Quickplay and
 * Requeue know what to run again.
 */
public class Quickplay extends Module {

    /** Death and eliminated lines for mode-aware requeueing. */
    private static final Pattern ELIMINATED = Pattern.compile(
            "^ *(?:You died! Want to play again\\?.*|You have been eliminated!|YOU DIED! .*"
                    + "|You are now a spectator!.*)$");

    /** A {@code /locraw} reply this soon after we sent one is ours and gets hidden. */
    private static final long LOCRAW_TIMEOUT_MS = 5000L;

    /** Minimum gap between two queue joins. */
    private static final long REQUEUE_COOLDOWN_MS = 3000L;

    private final KeySetting menuKey = register(new KeySetting("Quickplay Key", 78));
    private final KeySetting requeueKey = register(new KeySetting("Requeue Key", 82));
    private final BooleanSetting autoRequeue = register(new BooleanSetting("Auto Requeue", false));
    private final BooleanSetting requeueOnDeath = register(new BooleanSetting("Requeue When Out", false));
    private final NumberSetting delay = register(new NumberSetting("Requeue Delay (seconds)", 3.0, 0, 10, 0.5));
    private final BooleanSetting notify = register(new BooleanSetting("Notifications", true));

    private String currentMode;
    private String lastMode;
    private int locrawIn = -1;
    private long locrawSentAt;
    private long requeueAt;
    private long lastRequeue;

    public Quickplay() {
        super("Quickplay", "Join Hypixel games from a menu and requeue with one key", Category.HYPIXEL);
        setIcon('\ued46');
        setDefaultEnabled(true);
    }

    /** Joins the given {@code /play} mode and remembers it as the one to requeue. */
    public void play(String mode) {
        lastMode = mode;
        requeueAt = 0L;
        // Any join, manual or automatic, restarts the 3 s requeue cooldown. Clearing requeueAt
        // first cancels a pending auto-requeue.
        lastRequeue = System.currentTimeMillis();
        game().sendChat("/play " + mode);
        if (notify.get()) {
            Client.INSTANCE.getNotificationManager().push("Quickplay", "Joining " + Games.label(mode) + "...");
        }
    }

    /** Sends the player to the main lobby, or to the given lobby. */
    public void lobby(String target) {
        // Going to a lobby cancels any pending auto-requeue.
        requeueAt = 0L;
        game().sendChat(target == null ? "/lobby" : "/lobby " + target);
    }

    /** The mode a requeue would join: where you are now, else where you last queued. */
    public String getRequeueMode() {
        // currentMode comes only from /locraw. lastMode survives lobby visits, so requeueing still
        // works from a lobby.
        return currentMode != null ? currentMode : lastMode;
    }

    /** Name of the requeue hotkey. */
    public String getRequeueKeyName() {
        return requeueKey.getKeyName();
    }

    /** Puts the player back in a queue for the game they are in or just left. */
    public void requeue() {
        String mode = getRequeueMode();
        if (mode == null) {
            if (notify.get()) {
                Client.INSTANCE.getNotificationManager()
                        .push("Requeue", "Join a game first (or pick one in Quickplay).");
            }
            return;
        }
        long now = System.currentTimeMillis();
        // Presses inside the cooldown are dropped silently, with no notification.
        if (now - lastRequeue < REQUEUE_COOLDOWN_MS) {
            return;
        }
        play(mode);
    }

    @Subscribe
    public void onKeyPress(KeyEvent event) {
        if (event.isInGui() || !HypixelUtil.isOnHypixel()) {
            return;
        }
        // The menu key is checked first, so if both keys share a binding the menu wins.
        if (menuKey.isBound() && event.getKeyCode() == menuKey.get()) {
            game().openScreen(new QuickplayScreen(this));
        } else if (requeueKey.isBound() && event.getKeyCode() == requeueKey.get()) {
            requeue();
        }
    }

    @Subscribe
    public void onWorldChange(WorldStateEvent event) {
        // The mode belongs to the world just left, so it is unknown until /locraw answers.
        currentMode = null;
        requeueAt = 0L;
        // Sends /locraw 25 ticks after joining a world.
        locrawIn = event.isInWorld() ? 25 : -1;
    }

    @Subscribe
    public void onTick(EmptyEvent event) {
        // A countdown of 25 reaches 0 after 25 ticks, and /locraw goes out on the 26th. -1 means
        // nothing is pending.
        if (locrawIn > 0) {
            locrawIn--;
        } else if (locrawIn == 0) {
            locrawIn = -1;
            // This is re-checked at send time, because the player may have left the world or the
            // server during the countdown.
            if (game().inWorld() && HypixelUtil.isOnHypixel()) {
                locrawSentAt = System.currentTimeMillis();
                game().sendChat("/locraw");
            }
        }
        if (requeueAt != 0L && System.currentTimeMillis() >= requeueAt) {
            requeueAt = 0L;
            // The world and server are re-checked when the delay expires.
            if (game().inWorld() && HypixelUtil.isOnHypixel()) {
                requeue();
            }
        }
    }

    @Subscribe
    public void onChat(ChatEvent event) {
        String text = event.getText().trim();
        // This runs before the Hypixel and mode checks. Any /locraw reply, even one the player
        // asked for, updates the mode, but only replies within 5 s of ours are hidden.
        if (text.startsWith("{") && text.contains("\"server\"")) {
            // The /locraw reply: swallow it when we were the ones who asked.
            boolean ours = System.currentTimeMillis() - locrawSentAt < LOCRAW_TIMEOUT_MS;
            readLocraw(text);
            if (ours) {
                event.setCancelled(true);
            }
            return;
        }
        if (!HypixelUtil.isOnHypixel() || getRequeueMode() == null) {
            return;
        }
        if (requeueAt != 0L) {
            // A second trigger never pushes the scheduled time back.
            return; // already lining one up
        }
        boolean over = autoRequeue.get() && HypixelUtil.isGameOver(text);
        // Requeueing when out needs a confirmed current mode, not just the last queued one.
        boolean out = requeueOnDeath.get() && currentMode != null && ELIMINATED.matcher(text).matches();
        if (over || out) {
            // Delay is in seconds, e.g. 3.0 gives now + 3000 ms.
            requeueAt = System.currentTimeMillis() + (long) (delay.get() * 1000.0);
            if (notify.get()) {
                Client.INSTANCE.getNotificationManager()
                        .push("Requeue", "Joining " + Games.label(getRequeueMode()) + " in " + trimDelay() + "s");
            }
        }
    }

    /** Reads a /locraw JSON reply: which mode we are in, or null for the lobby/limbo. */
    private void readLocraw(String json) {
        String mode;
        String gameType;
        try {
            JsonObject data = new JsonParser().parse(json).getAsJsonObject();
            mode = data.has("mode") ? data.get("mode").getAsString() : null;
            gameType = data.has("gametype") ? data.get("gametype").getAsString() : "";
        } catch (RuntimeException ignored) {
            // A bad JSON or a non-primitive field throws here and is caught.
            return; // not parseable, leave the last known state alone
        }
        // A missing mode, "lobby" or the limbo game type all clear currentMode but keep lastMode.
        if (mode == null || mode.equalsIgnoreCase("lobby") || gameType.equalsIgnoreCase("limbo")) {
            currentMode = null;
        } else {
            currentMode = mode.toLowerCase(Locale.ROOT);
            lastMode = currentMode;
        }
    }

    private String trimDelay() {
        double value = delay.get();
        // Whole numbers drop the ".0", e.g. 3.0 gives "3" while 2.5 stays "2.5".
        return value == Math.floor(value) ? String.valueOf((int) value) : String.valueOf(value);
    }
}
