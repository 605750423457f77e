/*
 * Fills the client's SocialManager with sample data so the social screens have something to show.
 * It supplies three friends, one incoming request and no outgoing requests, then six messages with
 * the playing friend. All timestamps are relative to a single reading of the clock.
 */
package com.welsaro.g;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

/** Fake friends and a conversation for demonstration. */
public final class SocialDemo {

    /** Fixed uuids for the demo friends. */
    public static final UUID FRIEND_PLAYING = UUID.fromString("853c80ef-3c37-49fd-aa49-938b674adae6");
    public static final UUID FRIEND_LAUNCHER = UUID.fromString("069a79f4-44e9-4726-a5be-fca90e38aaf5");
    public static final UUID FRIEND_OFFLINE = UUID.fromString("61699b2e-d327-4a01-9f1e-0ea8c3f06bc6");

    /**
     * Only the static populate method is meant to be used.
     */
    private SocialDemo() {}

    public static void populate() {
        SocialManager social = Client.INSTANCE.getSocialManager();
        long now = System.currentTimeMillis();

        // The playing friend starts with 2 unread. The offline friend's lastSeen is 36,000,000 ms
        // (10 hours) earlier, so its popup reads "Last seen 10 hours ago". The request uses the
        // short constructor, so its lastSeen is 0 and it reads "Offline".
        social.setFriends(
                Arrays.asList(
                        new Friend(FRIEND_PLAYING, "jeb_", true, "ingame", "mc.hypixel.net", Role.DEFAULT, now, 2),
                        new Friend(FRIEND_LAUNCHER, "Notch", true, "launcher", null, Role.DEFAULT, now, 0),
                        new Friend(FRIEND_OFFLINE, "Dinnerbone", false, "offline", null, Role.DEFAULT, now - 36_000_000L, 0)
                ),
                Collections.singletonList(
                        new Friend(UUID.fromString("c06f8906-4c8a-4911-9c29-ea1dbd1aab82"), "Grumm", false, "offline", null, Role.DEFAULT)
                ),
                Collections.emptyList()
        );

        // The messages alternate between the friend and us, one minute apart, from six minutes to
        // one minute ago, oldest first. onHistory prepends the page in this order. Passing false
        // marks the thread loaded with nothing more, so getConversation sends no history request
        // and loadOlder does nothing.
        UUID self = PlayerIds.self();
        social.onHistory(FRIEND_PLAYING, Arrays.asList(
                new DirectMessage("1", FRIEND_PLAYING, self, "hello!", now - 360_000),
                new DirectMessage("2", self, FRIEND_PLAYING, "YO", now - 300_000),
                new DirectMessage("3", FRIEND_PLAYING, self, "THIS IS SO GOOD", now - 240_000),
                new DirectMessage("4", self, FRIEND_PLAYING, "It's so beautiful - same menus on 1.8.9 and 1.21.11, with crisp text everywhere", now - 180_000),
                new DirectMessage("5", FRIEND_PLAYING, self, "i have tears in my eye", now - 120_000),
                new DirectMessage("6", self, FRIEND_PLAYING, ":)", now - 60_000)
        ), false);
    }
}
