package com.welsaro.g;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pings you when someone in chat says your name, or any keyword you add.
 * <p>
 * Only lines that look like player messages count, and senders that are the server
 * talking are skipped. Your own messages are ignored as well.
 */
public class ChatMentions extends Module {

    /** Don't ping for every message in a busy lobby - one per this window is plenty. */
    private static final long COOLDOWN_MS = 1500L;

    private final BooleanSetting yourName = register(new BooleanSetting("Your Name", true));
    private final TextSetting keywords = register(new TextSetting("Keywords", "", 200,
            "Comma separated, e.g. clan, party"));
    private final BooleanSetting sound = register(new BooleanSetting("Sound", true));
    private final BooleanSetting notification = register(new BooleanSetting("Notification", true));

    /** "Name: message" lines with optional channel and [RANK]-style prefixes. */
    private static final Pattern PLAYER_LINE = Pattern.compile(
            "^(?:(?:[A-Za-z]+ ?>|From|\\[[A-Z]{2,10}\\]) )?(?:\\[[^\\]]{1,24}\\] ?)*([A-Za-z0-9_]{1,16})"
                    + "(?: \\[[^\\]]{1,10}\\])?: (.*)$");
    /** Vanilla style: "<Name> message". */
    private static final Pattern VANILLA_LINE = Pattern.compile("^(?:\\[[^\\]]{1,24}\\] ?)*<([A-Za-z0-9_]{1,16})> (.*)$");
    /** Whispers: "Name whispers to you: message". */
    private static final Pattern WHISPER_LINE = Pattern.compile("^([A-Za-z0-9_]{1,16}) whispers to you: (.*)$");

    /** Senders that look like a player tag but are the server talking. */
    private static final Pattern NOT_PLAYERS =
            Pattern.compile("(?i)server|console|system|watchdog|admin|broadcast|announcement|info|tip|hypixel");

    private long lastPing;

    public ChatMentions() {
        super("Chat Mentions", "Pings you when a player says your name in chat", Category.MISC);
        setIcon('\uea35');
        setDefaultEnabled(true);
    }

    /** The words that count as a mention, own name first. */
    private List<String> words() {
        // Rebuilt for every line, so setting changes apply at once. The player's name comes first,
        // then each non-blank, trimmed keyword.
        List<String> list = new ArrayList<>();
        if (yourName.get() && game().session() != null) {
            list.add(game().session().getName());
        }
        for (String word : keywords.get().split(",")) {
            if (!word.trim().isEmpty()) {
                list.add(word.trim());
            }
        }
        return list;
    }

    @Subscribe
    public void onChat(ChatEvent event) {
        String line = event.getText();
        String[] parts = playerLine(line);
        if (parts == null) {
            return; // a system or announcement line, never a person
        }
        String own = game().session() == null ? null : game().session().getName();
        // The sender is compared case-insensitively, so the player's own lines never ping.
        if (own != null && own.equalsIgnoreCase(parts[0])) {
            return; // your own message
        }
        String body = parts[1].toLowerCase(Locale.ROOT);
        // Only the message body is searched, lower-cased together with each word. Keywords are
        // quoted, so spaces and symbols match literally.
        for (String word : words()) {
            // Word boundaries, so "ben" does not fire on "bend".
            Pattern needle = Pattern.compile("(^|[^a-z0-9_])" + Pattern.quote(word.toLowerCase(Locale.ROOT))
                    + "($|[^a-z0-9_])");
            if (needle.matcher(body).find()) {
                long now = System.currentTimeMillis();
                // The cooldown is only checked once a word matches, so non-matching lines never
                // reset it. A blocked ping is dropped, not delayed.
                if (now - lastPing < COOLDOWN_MS) {
                    return;
                }
                lastPing = now;
                if (sound.get()) {
                    game().playClickSound();
                }
                if (notification.get()) {
                    // The line is cut to 90 characters plus "..." when longer.
                    Client.INSTANCE.getNotificationManager().push("Mentioned in chat",
                            line.length() > 90 ? line.substring(0, 90) + "..." : line);
                }
                // At most one ping per line, even if several words match.
                return;
            }
        }
    }

    /** {sender, message} for a player line - whisper, tagged chat, or vanilla - or null for a system line. */
    public static String[] playerLine(String line) {
        // Order matters: the first pattern that matches decides. A server-like sender returns null
        // without trying later patterns.
        for (Pattern pattern : new Pattern[]{WHISPER_LINE, VANILLA_LINE, PLAYER_LINE}) {
            Matcher matcher = pattern.matcher(line);
            if (matcher.matches()) {
                String name = matcher.group(1);
                // The whole name must be one of these words, case-insensitively. So "Admin" is
                // skipped, but "Admin123" counts as a player.
                return NOT_PLAYERS.matcher(name).matches() ? null
                        : new String[]{name, matcher.group(2)};
            }
        }
        return null;
    }
}
