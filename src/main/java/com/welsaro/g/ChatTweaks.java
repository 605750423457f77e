/*
 * On Hypixel, drops lobby-join and Watchdog lines when their toggles are on. Any line that is not
 * dropped, on any server, can get a dark gray bracketed time prefix if it is not blank. A
 * cancelled line returns early and gets no prefix.
 */
package com.welsaro.g;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Smaller annoyances: timestamps, lobby join spam, Watchdog announcements.
 */
public class ChatTweaks extends Module {

    /**
     * Matches the whole line, as in ">>> Name joined the lobby! <<<", with both arrow groups
     * optional.
     */
    private static final Pattern LOBBY_JOIN = Pattern.compile(
            "^(?: *>>> )?.+ (?:joined|spooked into|slid into|sled into) the lobby!(?: <<<)?$");
    private static final Pattern ANNOUNCEMENT = Pattern.compile(
            "^(?:\\[WATCHDOG ANNOUNCEMENT\\].*|Watchdog has banned .*|Staff have banned an additional .*"
                    + "|Blacklisted modifications are a bannable offense!.*)$");

    private final BooleanSetting timestamps = register(new BooleanSetting("Timestamps", false));
    private final ModeSetting format = register(new ModeSetting("Time Format", "24 Hour", "24 Hour", "12 Hour"));
    private final BooleanSetting hideLobbyJoins = register(new BooleanSetting("Hide Lobby Joins", true));
    private final BooleanSetting hideAnnouncements = register(new BooleanSetting("Hide Watchdog Messages", false));

    private final SimpleDateFormat format24 = new SimpleDateFormat("HH:mm");
    private final SimpleDateFormat format12 = new SimpleDateFormat("h:mm a");

    public ChatTweaks() {
        super("Chat Tweaks", "Timestamps and less lobby spam", Category.HYPIXEL);
        setIcon('\ueb6c');
        setDefaultEnabled(true);
        format.visibleWhen(timestamps::get);
    }

    @Subscribe
    public void onChat(ChatEvent event) {
        String text = event.getText();
        boolean hypixel = HypixelUtil.isOnHypixel();

        if (hypixel) {
            if (hideLobbyJoins.get() && LOBBY_JOIN.matcher(text).matches()) {
                event.setCancelled(true);
                return;
            }
            // The text is trimmed first, unlike in the lobby check, so surrounding spaces don't
            // stop an announcement match.
            if (hideAnnouncements.get() && ANNOUNCEMENT.matcher(text.trim()).matches()) {
                event.setCancelled(true);
                return;
            }
        }

        // Whitespace-only lines get no prefix.
        if (timestamps.get() && !text.trim().isEmpty()) {
            String time = (format.is("12 Hour") ? format12 : format24).format(new Date());
            event.setPrefix("\u00a78[\u00a77" + time + "\u00a78] \u00a7r");
        }
    }
}
