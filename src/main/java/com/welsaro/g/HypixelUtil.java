/*
 * Static helpers for Hypixel chat: matching end-of-game lines against a fixed pattern list,
 * detecting the server from its address, and routing messages to all chat.
 */
package com.welsaro.g;

import java.util.Locale;
import java.util.regex.Pattern;

public final class HypixelUtil {

    private HypixelUtil() {
    }

    /** End-of-game chat lines. */
    public static final Pattern[] GAME_OVER = {
            Pattern.compile("^ *1st Killer - .+"),
            Pattern.compile("^ *1st (?:Place )?[-:] .+"),
            Pattern.compile("^ *Winn(?:er|ers|ing Team)(?: #1)? ?[-:] .+"),
            Pattern.compile("^ *.+ WINNER!$"),
            Pattern.compile("^ *Your Overall Winstreak: \\d+"),
            Pattern.compile("^ *Reward Summary$"),
            Pattern.compile("^ *Top Survivors$")
    };

    public static boolean isGameOver(String text) {
        for (Pattern pattern : GAME_OVER) {
            if (pattern.matcher(text).matches()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isOnHypixel() {
        String address = Client.platform().serverAddress();
        // Substring test on the lower-cased address, so "mc.Hypixel.net" counts; a null address
        // gives false.
        return address != null && address.toLowerCase(Locale.ROOT).contains("hypixel.");
    }

    /** On Hypixel, routes a chat message to the all-chat channel. */
    public static String allChat(String message) {
        // Checks the server at call time, so off Hypixel the message goes out unchanged.
        return isOnHypixel() ? "/ac " + message : message;
    }
}
