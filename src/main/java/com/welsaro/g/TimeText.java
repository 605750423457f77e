package com.welsaro.g;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Shared time formatting for the social panels. */
public final class TimeText {
    private TimeText() {}

    /** "2 hours ago", "3 days ago"... or "just now" while it's fresh. */
    public static String ago(long timestamp) {
        // A timestamp in the future clamps to zero and reads "just now".
        long seconds = Math.max(0, (System.currentTimeMillis() - timestamp) / 1000);
        if (seconds < 60) return "just now";
        long minutes = seconds / 60;
        if (minutes < 60) return plural(minutes, "minute");
        long hours = minutes / 60;
        if (hours < 24) return plural(hours, "hour");
        long days = hours / 24;
        if (days < 30) return plural(days, "day");
        // Months count as 30 days and years as twelve such months, so 400 days gives 13 months and
        // "1 year ago".
        long months = days / 30;
        if (months < 12) return plural(months, "month");
        return plural(months / 12, "year");
    }

    /** Wall-clock time for a message, e.g. "14:32". */
    public static String clock(long timestamp) {
        // Uses a new formatter for each call because SimpleDateFormat is not thread-safe; the time
        // shown is in the default time zone.
        return new SimpleDateFormat("HH:mm").format(new Date(timestamp));
    }

    private static String plural(long n, String unit) {
        return n + " " + unit + (n == 1 ? "" : "s") + " ago";
    }
}
